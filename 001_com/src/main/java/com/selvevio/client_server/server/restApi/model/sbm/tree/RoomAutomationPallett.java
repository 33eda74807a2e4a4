/*
 * Names building, floor, room, room type and folder levels as constants.
 */
package com.selvevio.client_server.server.restApi.model.sbm.tree;

public enum RoomAutomationPallett {
    BuildingNode,
    FloorNode,
    RoomNode,
    RoomType,
    FolderNode
}
