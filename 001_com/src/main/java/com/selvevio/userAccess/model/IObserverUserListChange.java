package com.selvevio.userAccess.model;

import com.selvevio.applicationLogic.model.Users;

/**
 * Told when a user was changed; isStructureChange when users were added, removed or moved between
 * groups, so the list has to be read again.
 */
public interface IObserverUserListChange {

	/**
	 * When isStructureChange is false, only the given user's data changed and the list itself can
	 * stay.
	 */
	void updateUserList(Users user, boolean isStructureChange);
}
