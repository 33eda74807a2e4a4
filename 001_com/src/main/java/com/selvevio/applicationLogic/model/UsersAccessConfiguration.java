/*
 * JPA entity with a generated id and seven plain settings, read and written only through getters
 * and setters. UsersAccessConfigController keeps one row of it. The primitive fields start as 0
 * and false on a new object. A configuration stored without setting them therefore has both locks
 * off and zero session time, lock time and attempt counts.
 */
package com.selvevio.applicationLogic.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The login protection of the web applications: session time and automatic logout, and for
 * administrators and users whether failed logins lock the account, after how many attempts and
 * (administrators) for how long. Times are in seconds.
 */
@Entity
@Table(name = "UsersAccessConfiguration", schema = "APP")
public class UsersAccessConfiguration {

	/**
	 * Null until the row is first persisted. UsersAccessConfigController copies the stored row's
	 * id here so that storing merges into that row.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	/**
	 * No range is checked in this class, so zero or negative times and counts are stored as given.
	 */
	private int sessionTime;
	private boolean autoLogoutActive;
	private boolean lockAdmins;
	private boolean lockUsers;
	private int adminsLockTime;
	/**
	 * Attempt counts and the lock time are not tied to the lock flags here; each is stored on its
	 * own.
	 */
	private int adminsPossibleAttempts;
	private int usersPossibleAttempts;

	public Integer getId() {
		return id;
	}

	/**
	 * A non-null id makes UsersAccessConfigController merge this object instead of persisting it.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public int getSessionTime() {
		return sessionTime;
	}

	public void setSessionTime(int sessionTime) {
		this.sessionTime = sessionTime;
	}

	public boolean isAutoLogoutActive() {
		return autoLogoutActive;
	}

	public void setAutoLogoutActive(boolean autoLogoutActive) {
		this.autoLogoutActive = autoLogoutActive;
	}

	public boolean isLockAdmins() {
		return lockAdmins;
	}

	public void setLockAdmins(boolean lockAdmins) {
		this.lockAdmins = lockAdmins;
	}

	public boolean isLockUsers() {
		return lockUsers;
	}

	public void setLockUsers(boolean lockUsers) {
		this.lockUsers = lockUsers;
	}

	public int getAdminsLockTime() {
		return adminsLockTime;
	}

	public void setAdminsLockTime(int adminsLockTime) {
		this.adminsLockTime = adminsLockTime;
	}

	public int getAdminsPossibleAttempts() {
		return adminsPossibleAttempts;
	}

	public void setAdminsPossibleAttempts(int adminsPossibleAttempts) {
		this.adminsPossibleAttempts = adminsPossibleAttempts;
	}

	public int getUsersPossibleAttempts() {
		return usersPossibleAttempts;
	}

	public void setUsersPossibleAttempts(int usersPossibleAttempts) {
		this.usersPossibleAttempts = usersPossibleAttempts;
	}
}
