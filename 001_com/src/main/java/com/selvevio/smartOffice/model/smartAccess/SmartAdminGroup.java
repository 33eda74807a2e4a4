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
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A smart admin group: the users who administer a part of the smart building tree, the nodes
 * they administer and the smart user groups they made. The nodes and the users hold the owning
 * side of the relations (NODE_SA_GROUP, GROUP_SA_USERS); the user groups point at this group as
 * their parent.
 */
@Entity
@Table(name = "SmartAdminGroup", schema = "APP")
@NamedQueries({
	@NamedQuery(name = "SA_group.findById", query = "select g from SmartAdminGroup g WHERE g.id = :id")
})
public class SmartAdminGroup {

	// IDENTITY: the database assigns the id on insert, so it stays null until then, and equals and
	// hashCode change with it.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String name;

	// Inverse side: change SmartOfficeNode.smartAdminGroups to store an assignment. Changing only
	// this list is not written.
	@ManyToMany(mappedBy = "smartAdminGroups")
	private List<SmartOfficeNode> smartOfficeNodes = new LinkedList<SmartOfficeNode>();

	// The Users side holds the relation; adding a user here alone is not stored.
	@OneToMany(mappedBy = "smartAdminGroup")
	private List<Users> userMembers = new LinkedList<Users>();

	// Stored through SmartUserGroup.parentGroup; set that with setParentGroup for the link to be
	// written.
	@OneToMany(mappedBy = "parentGroup")
	private List<SmartUserGroup> smartUserGroup = new LinkedList<SmartUserGroup>();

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

	public List<SmartOfficeNode> getSmartOfficeNodes() {
		return smartOfficeNodes;
	}

	public void setSmartOfficeNodes(List<SmartOfficeNode> smartOfficeNodes) {
		this.smartOfficeNodes = smartOfficeNodes;
	}

	public List<Users> getUserMembers() {
		return userMembers;
	}

	public void setUserMembers(List<Users> userMembers) {
		this.userMembers = userMembers;
	}

	public List<SmartUserGroup> getSmartUserGroup() {
		return smartUserGroup;
	}

	/**
	 * id, name and the ids of the member users and of the assigned nodes.
	 */
	public ObjectNode getAsJsonObjectNode() {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode object = mapper.createObjectNode();
		// Reads the field rather than getId(), so an unsaved group gives a JSON null id instead of
		// throwing.
		object.put("id", id);
		object.put("name", name);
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
		// An unsaved group equals no other object. instanceof lets subclass instances compare by
		// id too.
		if (!(obj instanceof SmartAdminGroup) || id == null)
			return false;
		return id.equals(((SmartAdminGroup) obj).id);
	}

	@Override
	public int hashCode() {
		// The hash moves from identity to id when the group is persisted, so do not keep unsaved
		// groups in hash sets across a persist.
		return id != null ? id.hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
