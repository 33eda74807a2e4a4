package com.selvevio.client_server.server.restApi.model.sbm.tree;

/**
 * The building folder a chart or scheduled task belongs to, named after the folder node classes.
 */
public enum FolderCategory {
    /**
     * Spelled like the folder node class names; renaming one breaks that match.
     */
    FolderBuildingRoomAutomationNode,
    FolderBuildingTechnicsNode
}
