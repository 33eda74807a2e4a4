package com.selvevio.deviceList;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;

import java.io.Serializable;

/**
 * Access control view: gives the users it is assigned to an access mode on one group of the
 * device tree (and, with applyToSubGroups, on the groups under it). The view "SHOW_ALL" has no
 * group and covers the whole tree. Views are kept by name in DevicesLogicTree.
 */
public class AclView implements Serializable {

	private static final long serialVersionUID = 1L;

	/** the order agrees with the access mode combo of the ACL editor (0 and 2) */
	public static final int ACCESS_MODE_NO_ACCESS = 0;
	public static final int ACCESS_MODE_READ_ONLY = 1;
	public static final int ACCESS_MODE_READ_WRITE = 2;

	private String viewName;
	private int accessMode;
	private TreeNode treeNode;
	private boolean applyToSubGroups;

	public AclView() {
	}

	public AclView(String viewName, int accessMode, TreeNode treeNode, boolean applyToSubGroups) {
		this.viewName = viewName;
		this.accessMode = accessMode;
		this.treeNode = treeNode;
		this.applyToSubGroups = applyToSubGroups;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public int getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(int accessMode) {
		this.accessMode = accessMode;
	}

	@JsonIgnore
	public String getAccessModeName() {
		switch (accessMode) {
		case ACCESS_MODE_NO_ACCESS: return "No access";
		case ACCESS_MODE_READ_ONLY: return "Read only";
		case ACCESS_MODE_READ_WRITE: return "Read/Write";
		// Any other mode is shown as its number, so an unknown value still gets a label.
		default: return String.valueOf(accessMode);
		}
	}

	/**
	 * Kept out of JSON, as are the two derived getters, so a view serializes as name, access mode
	 * and sub-group flag only.
	 */
	@JsonIgnore
	public TreeNode getTreeNode() {
		return treeNode;
	}

	@JsonIgnore
	public void setTreeNode(TreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public boolean isApplyToSubGroups() {
		return applyToSubGroups;
	}

	public void setApplyToSubGroups(boolean applyToSubGroups) {
		this.applyToSubGroups = applyToSubGroups;
	}

	/**
	 * @return the names of the groups from the root down to the view's group joined by " > ",
	 *         with " > *" when sub groups are included, as the ACL editor builds and replays it
	 */
	@JsonIgnore
	public String getNodeChainString() {
		// A view without a group, such as "SHOW_ALL", gives an empty chain here.
		String chain = "";
		// Walks up from the view's group, prepending each parent: root "All", group "Site A",
		// group "Rack 1" gives "All > Site A > Rack 1".
		for (TreeNode node = treeNode; node != null; node = node.getParentTreeNode()) {
			chain = node.getTreeNodeName() + (chain.isEmpty() ? "" : " > " + chain);
		}
		if (applyToSubGroups) {
			// Without a group and with sub groups included, the chain is just "*".
			chain += (chain.isEmpty() ? "" : " > ") + "*";
		}
		return chain;
	}
}
