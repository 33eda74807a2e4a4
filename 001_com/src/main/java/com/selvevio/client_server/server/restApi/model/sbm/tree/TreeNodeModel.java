/*
 * Builds the node tree that is serialized for the client from DevicesLogicTree nodes. The
 * constructor that takes a TreeNode copies one node's id, name, kind, edit flag, parent id, device
 * type and status. iterateForTreeNodeChildren calls that constructor for each visible child and
 * recurses, setting each child's parent id to the caller's id. Because of the NON_NULL setting,
 * null fields such as device, parent or a null child list are left out of the JSON, and parentNode
 * is never written.
 */
package com.selvevio.client_server.server.restApi.model.sbm.tree;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.selvevio.client_server.server.restApi.model.nmp.device.DeviceModel;
import com.selvevio.deviceList.DevicesLogicTree;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node as sent to the client; either a device node or a group node with its child nodes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TreeNodeModel implements Cloneable, Comparable<TreeNodeModel> {

    private String id;

    private String text;

    private NodeType type;

    private String parent;

    @JsonIgnore
    private TreeNodeModel parentNode;

    /**
     * Starts as an empty list, so a node built by the no-argument or TreeNode constructor
     * serializes an empty child list rather than omitting it. The six-argument constructor and
     * setChilds can replace it with null.
     */
    private List<TreeNodeModel> childs = new ArrayList<>();

    private boolean isEditable;

    private int deviceType;

    private int status;

    private DeviceModel device;


    public TreeNodeModel() {
    }

    public TreeNodeModel(String id, String text, NodeType type, String parentId, List<TreeNodeModel> childs, boolean isEditable) {
        this.id = id;
        this.text = text;
        this.type = type;
        this.parent = parentId;
        this.childs = childs;
        this.isEditable = isEditable;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares its child list, parent node and
     * device with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public TreeNodeModel(DevicesLogicTree.TreeNode treeNode) {
        this.id = treeNode.getId();
        this.text = treeNode.getTreeNodeName();
        // Only DeviceNode or GroupNode come out of this constructor; any other NodeType can only
        // be set afterwards through setType.
        this.type = treeNode.isDevice() ? NodeType.DeviceNode : NodeType.GroupNode;
        this.isEditable = !treeNode.hasHiddenGroups();

        if (treeNode.getParentTreeNode() != null) {
            this.parent = treeNode.getParentTreeNode().getId();
        }

        if (treeNode != null) {
            if (treeNode.getDeviceObject() != null) {
                this.deviceType = treeNode.getDeviceObject().getDeviceType();
            }
        }

        // Group nodes get status -1. For a device node the device object is read without a null
        // check, so a device node must carry one. deviceType stays 0 when there is no device
        // object.
        this.status = treeNode.isDevice() ? treeNode.getDeviceObject().getDeviceStatus() : -1;
    }

    /**
     * Example: a node with a visible child A, whose only child C is hidden, and a hidden child B
     * returns [A]. A's child list comes back empty, and B is dropped with its whole subtree. The
     * given node's child list must not be null, and parentNode is not set on the returned models.
     */
    public List<TreeNodeModel> iterateForTreeNodeChildren(DevicesLogicTree.TreeNode treeNode) {
        List<TreeNodeModel> children = new ArrayList<TreeNodeModel>();
        for (DevicesLogicTree.TreeNode node : treeNode.getChildNodes()) {
            if (node.isVisibleOnTree()) {
                TreeNodeModel model = new TreeNodeModel(node);
                // Overwrites the parent id that the constructor took from the tree with this
                // model's own id.
                model.setParent(getId());
                // Leaf nodes skip the recursive call and keep the empty list from the field
                // initializer.
                if (node.getChildNodes() != null && node.getChildNodes().size() > 0) {
                    model.setChilds(model.iterateForTreeNodeChildren(node));
                }
                children.add(model);
            }
        }
        return children;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public NodeType getType() {
        return type;
    }

    public void setType(NodeType type) {
        this.type = type;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public TreeNodeModel getParentNode() {
        return parentNode;
    }

    public void setParentNode(TreeNodeModel parentNode) {
        this.parentNode = parentNode;
    }

    public List<TreeNodeModel> getChilds() {
        return childs;
    }

    public void setChilds(List<TreeNodeModel> childs) {
        this.childs = childs;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DeviceModel getDevice() {
        return device;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }

    /**
     * Returns 0 for nodes with the same id, otherwise nodes are ordered by their ids.
     */
    @Override
    public int compareTo(TreeNodeModel o) {
        // A null argument returns -1, and a null id on either node throws. Ids compare as strings,
        // so "10" sorts before "9".
        if(o != null && o instanceof TreeNodeModel){
            if(this.getId().equals(o.getId())){
                return 0;
            } else {
                return this.getId().compareTo(o.getId());
            }
        } else {
            return -1;
        }
    }

}
