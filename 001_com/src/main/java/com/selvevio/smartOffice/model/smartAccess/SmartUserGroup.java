package com.selvevio.smartOffice.model.smartAccess;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A smart user group, made by a smart admin group (its parent): the users who may use a set of
 * nodes of the smart building tree. This group owns the user membership (GROUP_SU_USERS); the
 * nodes own the node assignment (NODE_SU_GROUP).
 */
@Entity
@Table(name = "SmartUserGroup", schema = "APP")
@NamedQueries({
	@NamedQuery(name = "SU_group.findById", query = "select g from SmartUserGroup g WHERE g.id = :id")
})
public class SmartUserGroup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String name;

	// This side writes PARENT_GROUP_ID. The admin group's list is not updated by setParentGroup.
	@ManyToOne
	@JoinColumn(name = "PARENT_GROUP_ID")
	private SmartAdminGroup parentGroup;

	// Owning side: changes to this list are what get stored in GROUP_SU_USERS.
	@ManyToMany
	@JoinTable(name = "GROUP_SU_USERS",
			joinColumns = {@JoinColumn(name = "GROUP_ID", referencedColumnName = "ID")},
			inverseJoinColumns = {@JoinColumn(name = "USER_ID", referencedColumnName = "ID")})
	private List<Users> userMembers = new LinkedList<Users>();

	// Inverse side: change SmartOfficeNode.smartUserGroups to store a node assignment.
	@ManyToMany(mappedBy = "smartUserGroups")
	private List<SmartOfficeNode> smartOfficeNodes = new LinkedList<SmartOfficeNode>();

	/**
	 * Unboxes the generated id, so it throws NullPointerException before the group is persisted.
	 */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentGroup(SmartAdminGroup parentGroup) {
		this.parentGroup = parentGroup;
	}

	public List<Users> getUserMembers() {
		return userMembers;
	}

	public void setUserMembers(List<Users> userMembers) {
		this.userMembers = userMembers;
	}

	public List<SmartOfficeNode> getSmartOfficeNodes() {
		return smartOfficeNodes;
	}

	public void setSmartOfficeNodes(List<SmartOfficeNode> smartOfficeNodes) {
		this.smartOfficeNodes = smartOfficeNodes;
	}

	/**
	 * id, name, the parent admin group's id (when there is one) and the ids of the member users
	 * and of the assigned nodes.
	 */
	public ObjectNode getAsJsonObjectNode() {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode object = mapper.createObjectNode();
		// Reads the field, so an unsaved group gives a JSON null id rather than throwing.
		object.put("id", id);
		object.put("name", name);
		if (parentGroup != null)
			object.put("parentGroupId", parentGroup.getId());
		ArrayNode users = object.putArray("userMembersIds");
		for (Users user : userMembers)
			users.add(user.getId());
		ArrayNode nodes = object.putArray("smartOfficeNodesIds");
		for (SmartOfficeNode node : smartOfficeNodes)
			nodes.add(node.getId());
		return object;
	}

	/**
	 * Groups are the same when they have the same stored id, also when loaded by different entity
	 * managers. Unsaved groups are only equal to themselves.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// An unsaved group equals no other object. instanceof lets subclasses compare by id.
		if (!(obj instanceof SmartUserGroup) || id == null)
			return false;
		return id.equals(((SmartUserGroup) obj).id);
	}

	@Override
	public int hashCode() {
		// The hash changes when the group is persisted; do not keep unsaved groups in hash sets
		// across a persist.
		return id != null ? id.hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
