/*
 * Asks the user through a yes/no dialog before removing a smart admin group, a smart user group,
 * or one user's membership in either group, and hands the confirmed work to
 * SmartAdminGroupController, SmartUserGroupController or UsersController. Each method takes the
 * shell that owns the dialog and gets the shared ApplicationLogic instance itself. Nothing is
 * changed here unless the answer is YES.
 */
package com.selvevio.userAccess.control;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.gui.MsgBox;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartAccess.SmartUserGroup;
import com.selvevio.userAccess.view.composite.BuildingAccessCmp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import resources.Localization;

public class SmartAccessTreeController {

	/**
	 * Ask for confirmation to remove the selected smartAdminGroup
	 * 
	 * @param shell
	 * @param selected
	 */
	public static void removeSmartAdminGroup(Shell shell, SmartAdminGroup selected) {
		SmartAdminGroup saGroup = selected;
		String groupName = saGroup.getName();
		int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, Localization.SmartAccessTreeController_0,
			Localization.SmartAccessTreeController_1 + ": " + groupName + "?"); //$NON-NLS-1$ //$NON-NLS-2$

		// Only a YES answer deletes, as for a smart user group.
		if (response == SWT.YES) {
			// Child smart user groups are deleted first, then members lose their user groups and
			// admin group, nodes drop this group, and the group is removed; database errors appear
			// in an error box and are not thrown.
			SmartAdminGroupController.deleteGroup(selected, shell, ApplicationLogic.getApplicationLogicInstance());
		}
	}
	// ********************************************************************//

	// ****************************************************//
	// DELETE SMART USER GROUP
	// ****************************************************//

	/**
	 * Delete selected smartUserGroup
	 * 
	 * @param shell
	 * @param selected
	 */
	public static void removeSmartUserGroup(Shell shell, SmartUserGroup selected) {
		SmartUserGroup saGroup = selected;
		String groupName = saGroup.getName();
		int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, Localization.SmartAccessTreeController_4,
			Localization.SmartAccessTreeController_5 + ": " + groupName + "?"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if (response == SWT.YES) {
			// Only the user group row is removed; on failure the transaction is rolled back and an
			// error box is shown.
			SmartUserGroupController.deleteGroup(selected, shell, ApplicationLogic.getApplicationLogicInstance());
		}
	}
	// ********************************************************************//

	

	// *****************************************************************************//
	// DELETE GROUP MEMBER USER
	// *****************************************************************************//
	/**
	 * Getting smartAdmin or smartUser group and one if its user member
	 * 
	 * @param shell
	 * @param selectedGroup
	 * @param selectedUser
	 * @param groupMode
	 */
	public static boolean removeGroupMember(Shell shell, Object selectedGroup, Users selectedUser, BuildingAccessCmp.GROUP_MODE groupMode) {
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

		// This check runs before any dialog, so when it fails false is returned and the user is
		// never asked.
		if (!UsersController.thisUserCanBeDeleted(selectedUser.getId(), shell, al)) {
			return false;
		}

		String groupName = ""; //$NON-NLS-1$
		if (selectedGroup instanceof SmartAdminGroup) {
			groupName = ((SmartAdminGroup) selectedGroup).getName();
		} else if (selectedGroup instanceof SmartUserGroup) {
			groupName = ((SmartUserGroup) selectedGroup).getName();
		} else {
			// Any other group type returns false without a dialog.
			return false;
		}
		int response = MsgBox.displayBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, Localization.SmartAccessTreeController_9,
			Localization.SmartAccessTreeController_10 + ": " + selectedUser.toString() + " -> " + groupName + "?"); //$NON-NLS-1$ //$NON-NLS-2$

		if (response == SWT.YES) {
			if (selectedGroup instanceof SmartAdminGroup) {
				SmartAdminGroup saGroup = (SmartAdminGroup) selectedGroup;
				// Leaving an admin group also clears all of the user's smart user groups, the same
				// as deleting the whole admin group, and the user is then saved through
				// UsersController.
				selectedUser.getUserGroups().clear();
				saGroup.getUserMembers().remove(selectedUser);
				selectedUser.setSmartAdminGroup(null);
				UsersController.updateUser(selectedUser);
				return true;
			} else if (selectedGroup instanceof SmartUserGroup) {
			
				SmartUserGroup suGroup = (SmartUserGroup) selectedGroup;
				suGroup.getUserMembers().remove(selectedUser);
				selectedUser.getUserGroups().remove(selectedGroup);
				// The user is not saved separately here; updateGroup does no merge, flushes only
				// what em already tracks, and logs errors rather than throwing them.
				SmartUserGroupController.updateGroup(suGroup);

                return true;
			}

		}
		return false;
	}
	// ********************************************************************//

}
