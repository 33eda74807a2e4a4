package com.selvevio.client_server.server.restApi.model.sbm;

import java.util.List;

/**
 * Request body of a building permission group: its members, the building nodes it may see, the
 * user who asks and, for a user group, the admin group it belongs to. The id is null for a new
 * group.
 */
public class SmartBuildingGroup {
    /**
     * Boxed so that a new group can come without an id.
     */
    private Integer id;
    private String name;
    /**
     * A primitive, so a request without it reads as user 0.
     */
    private int userId;
    /**
     * Boxed so it can stay null where no admin group applies.
     */
    private Integer parentGroupId;
    /**
     * Either list is null when the request leaves it out. Member ids are Integer, node ids Long.
     */
    private List<Integer> userMembersIds;
    private List<Long> smartOfficeNodesIds;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Integer getParentGroupId() {
        return parentGroupId;
    }

    public void setParentGroupId(Integer parentGroupId) {
        this.parentGroupId = parentGroupId;
    }

    public List<Integer> getUserMembersIds() {
        return userMembersIds;
    }

    public void setUserMembersIds(List<Integer> userMembersIds) {
        this.userMembersIds = userMembersIds;
    }

    public List<Long> getSmartOfficeNodesIds() {
        return smartOfficeNodesIds;
    }

    public void setSmartOfficeNodesIds(List<Long> smartOfficeNodesIds) {
        this.smartOfficeNodesIds = smartOfficeNodesIds;
    }
}
