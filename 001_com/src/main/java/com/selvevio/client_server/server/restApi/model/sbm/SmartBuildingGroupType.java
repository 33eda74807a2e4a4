package com.selvevio.client_server.server.restApi.model.sbm;

/**
 * Kind of building permission group: a user group below an admin group, or an admin group.
 */
public enum SmartBuildingGroupType {
    /**
     * name() and valueOf() use these exact spellings, so renaming one changes the text it is known
     * by.
     */
    USER_GROUP,
    ADMIN_GROUP
}
