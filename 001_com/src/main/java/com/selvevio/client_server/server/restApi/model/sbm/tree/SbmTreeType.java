package com.selvevio.client_server.server.restApi.model.sbm.tree;

/**
 * Which branches of a building the logic tree shows: room automation, technics or both.
 */
public enum SbmTreeType {
    ROOM_AUTOMATION,
    TECHNIC,
    /**
     * Both branches together, not a third kind.
     */
    BOTH
}
