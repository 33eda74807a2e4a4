/*
 * Lists the kinds of tree node, from root and location down to device and folder variants.
 */
package com.selvevio.client_server.server.restApi.model.sbm.tree;

public enum TreeNodeType {
    ROOT,
    LOCATION,
    BUILDING,
    FLOOR,
    ROOM,
    DEVICE,
    SMARTDIRECTOR,
    MODBUS_CONTROLLER,
    FOLDER,
    FOLDER_BUILDING_ROOM_AUTOMATION,
    FOLDER_BUILDING_TECHNIQUE
}
