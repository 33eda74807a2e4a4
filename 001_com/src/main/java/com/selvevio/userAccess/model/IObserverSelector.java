package com.selvevio.userAccess.model;

/**
 * Told by the SharedSelector when the selection of the user management views changes.
 */
public interface IObserverSelector {

	/**
	 * Called synchronously from setSelectedUser after the new user is stored; read it with
	 * getSelectedUser.
	 */
	void updateData();
}
