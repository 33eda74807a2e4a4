/*
 * Lists the node kinds of a tree, plus an All value.
 */
package com.selvevio.client_server.server.restApi.model.sbm.tree;

public enum NodeType {
    LocationNode,
    BuildingNode,
    FolderNode,
    FloorNode,
    RoomNode,
    GroupNode,
    DeviceNode,
    All
}
