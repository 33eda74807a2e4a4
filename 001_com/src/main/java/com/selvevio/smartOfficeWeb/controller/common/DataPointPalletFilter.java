package com.selvevio.smartOfficeWeb.controller.common;

import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomAutomationPallett;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.content.controller.SmartOfficeJsonTreeController;
import com.selvevio.smartOfficeWeb.content.controller.UserStructureCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The data points a pallet selection covers for one user: all data points below the chosen
 * building, floor, room or folder (when it lies in one of the user's buildings), or, for a room
 * type, those of the user's rooms of that type.
 */
public class DataPointPalletFilter {

	private final RoomAutomationPallett pallet;
	private final int palletId;
	private final String userLogin;

	public DataPointPalletFilter(RoomAutomationPallett pallet, int palletId, String userLogin) {
		this.pallet = pallet;
		this.palletId = palletId;
		this.userLogin = userLogin;
	}

	public List<DataPoint> findPalletDps() {
		List<DataPoint> dps = new ArrayList<>();
		if (pallet == null) {
			return dps;
		}
		// For a room type, palletId is the room type, not a node id.
		if (pallet == RoomAutomationPallett.RoomType) {
			for (RoomNode room : new SmartOfficeJsonTreeController(userLogin).findRoomsByRoomType(palletId)) {
				dps.addAll(room.getDataPoints());
			}
			return dps;
		}
		// For the other pallets, palletId is the id of the chosen node.
		SmartOfficeNode node = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(palletId);
		// A node that is outside any building, or in a building the user cannot see, yields no
		// data points.
		if (node == null || !isInUsersBuildings(node)) {
			return dps;
		}
		dps.addAll(node.getDataPoints());
		return dps;
	}

	private boolean isInUsersBuildings(SmartOfficeNode node) {
		SmartOfficeNode building = node;
		// Walks up to the nearest building. The node itself counts when it is one.
		while (building != null && !(building instanceof BuildingNode)) {
			building = building.getParent();
		}
		if (building == null) {
			return false;
		}
		final int buildingId = building.getId();
		// Passing -1 takes all of the user's groups, and null takes all of his buildings. The
		// building is matched by id.
		return new UserStructureCache(-1, null, userLogin).getBuildings().stream().anyMatch(b -> b.getId() == buildingId);
	}
}
