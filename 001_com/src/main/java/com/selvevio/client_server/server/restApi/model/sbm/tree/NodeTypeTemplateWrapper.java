package com.selvevio.client_server.server.restApi.model.sbm.tree;

import java.util.List;

/**
 * Request body connecting node types of one tree node kind with a node visualization template:
 * one node type by id, or a list of node type ids.
 */
public class NodeTypeTemplateWrapper {
    private TreeNodeType nodeType;
    /**
     * An unset nodeTypeId reads as 0 and an unset nodeTypesIds as null, so id 0 cannot be told
     * apart from no single id.
     */
    private int nodeTypeId;
    private int templateId;
    private List<Integer> nodeTypesIds;

    public TreeNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(TreeNodeType nodeType) {
        this.nodeType = nodeType;
    }

    public int getNodeTypeId() {
        return nodeTypeId;
    }

    public void setNodeTypeId(int nodeTypeId) {
        this.nodeTypeId = nodeTypeId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public List<Integer> getNodeTypesIds() {
        return nodeTypesIds;
    }

    public void setNodeTypesIds(List<Integer> nodeTypesIds) {
        this.nodeTypesIds = nodeTypesIds;
    }
}
