package com.selvevio.applicationLogic.model.accessLevel;

/**
 * What an access level may do in one view (navigation item): only look at it, or also change it.
 */
public enum ReadWritePermission {
	/**
	 * Stored by name (EnumType.STRING) in UserAccessLevelAppsPermissions, so renaming a constant
	 * breaks the rows already stored.
	 */
	READ, READ_WRITE
}
