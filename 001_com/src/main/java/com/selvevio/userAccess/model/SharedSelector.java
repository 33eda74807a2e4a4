package com.selvevio.userAccess.model;

import com.selvevio.applicationLogic.model.Users;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user selected in the user management perspective, shared by its views: setting it tells
 * every registered observer.
 */
public class SharedSelector {

	/**
	 * Copy-on-write, so an observer can register while others are being told without a
	 * ConcurrentModificationException.
	 */
	private final List<IObserverSelector> observers = new CopyOnWriteArrayList<>();
	private Users selectedUser;

	public void registerObserver(IObserverSelector observer) {
		// Registering the same observer twice still gets it told only once.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public Users getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(Users selectedUser) {
		// Stored before notifying so observers read the new value. Null clears it, and observers
		// are told even when it is unchanged.
		this.selectedUser = selectedUser;
		observers.forEach(IObserverSelector::updateData);
	}
}
