package com.selvevio.client_server.server.restApi.model.sbm.tree;

import java.util.List;

/**
 * Request body connecting room types with a room template: one room type by id, or a list of
 * room type ids.
 */
public class RoomTypeTemplateWrapper {
    /**
     * An unset roomTypeId reads as 0 and an unset roomTypesIds as null, so id 0 cannot be told
     * apart from no id.
     */
    private int roomTypeId;
    private int roomTemplateId;
    private List<Integer> roomTypesIds;

    public int getRoomTypeId() {
        return roomTypeId;
    }

    public void setRoomTypeId(int roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    public int getRoomTemplateId() {
        return roomTemplateId;
    }

    public void setRoomTemplateId(int roomTemplateId) {
        this.roomTemplateId = roomTemplateId;
    }

    public List<Integer> getRoomTypesIds() {
        return roomTypesIds;
    }

    public void setRoomTypesIds(List<Integer> roomTypesIds) {
        this.roomTypesIds = roomTypesIds;
    }
}
