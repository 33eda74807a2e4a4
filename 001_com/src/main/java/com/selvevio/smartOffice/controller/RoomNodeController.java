/*
 * Checks guests in and out of a RoomNode and passes the new state to the room's assigned
 * SmartDirector through its hotel-room-status and tablet-status data points. Each operation
 * updates the RoomNode first and then writes guest_status. The follow-up writes run only when that
 * write reports success. The boolean returned is that guest_status result, so it stays false when
 * no SmartDirector or device object is assigned, even though the room state has already changed.
 * In server mode each outcome is logged to the FIAS logger, and a failure also raises a room-guest
 * error event.
 */
package com.selvevio.smartOffice.controller;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorHotelRoomStatus;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointSmartDirectorTabletStatus;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomGuest;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;

import java.util.logging.Logger;

public class RoomNodeController {

	private static RoomNodeController roomNodeController = null;
	/**
	 * Logger shared by both operations, used only in server mode.
	 */
	private static Logger loggerFias = NmpLogManager.getLogManager()
			.getLogger(NmpLogManager.DefaultLogger.FiasController);

	private RoomNodeController() {

	}

	public static RoomNodeController getRoomNodeController() {
		if (roomNodeController == null) {
			roomNodeController = new RoomNodeController();
		}
		return roomNodeController;
	}

	/**
	 * Returns false and leaves the room untouched when either argument is null.
	 */
	public boolean checkInGuest(RoomNode roomNode, RoomGuest roomGuest, String byUser) {
		boolean status = false;
		if (roomNode != null) {
			if (roomGuest != null) {
				roomNode.guestCheckIn(roomGuest);
				if (roomNode.isSmartDirectorAssigned()) {
					DeviceObject device = roomNode.getAssignedSmartDirector().getDeviceObject();
					DataPointSmartDirectorHotelRoomStatus hrs = roomNode.getAssignedSmartDirector()
							.getDataPointHotelRoomStatus();
					DataPointSmartDirectorTabletStatus ts = roomNode.getAssignedSmartDirector()
							.getDataPointTabletStatus();
					if (device != null) {
						// status becomes true only if the device accepts the guest_status write.
						status = hrs.writeValue("guest_status", "CHECKED_IN", byUser);
						if (status) {
							// A FIAS origin gives "PMS", any other non-null origin gives "BMS",
							// and a null origin gives "NONE". The results of this write and the
							// language write are ignored and do not change status.
							hrs.writeValue(
									"check_in_type",
									(roomGuest.getCheck_in_origin() != null) ? ((roomGuest
											.getCheck_in_origin() == RoomGuest.CheckInOrigin.FIAS) ? "PMS" : "BMS") : "NONE",
									byUser);
							// "PL" maps to "POLISH", any other non-null code maps to "ENGLISH",
							// and null maps to "POLISH". For example, "DE" gives "ENGLISH".
							ts.writeValue("language",
									(roomGuest.getGuest_language() != null)
											? ((roomGuest.getGuest_language().equals("PL")) ? "POLISH" : "ENGLISH")
											: "POLISH",
									byUser);
						}
					}
					if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
						// A label "101A" with room number 12 gives "[Room 101A(#12)]". The
						// "(#...)" part is left out when the room has no properties.
						final String room = "[Room " + roomNode.getLabel() + ((roomNode
								.getRoomNodeProperties() != null) ? ("(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")") : "") + "]";
						if (status) {
							loggerFias.info(room + " checkInGuest: forwarded to SmartDirector");
						} else {
							// The message tells an unconfirmed write apart from a missing device
							// object. The same difference shows in the event text.
							loggerFias.severe(room + " checkInGuest: "
									+ (device != null ? "no confirmation from SmartDirector" : "SmartDirector is null"));
							EventManager.getEventManager().event(EventsConfig.Source.SMART_DIRECTOR,
									roomNode.getAssignedSmartDirector().getDeviceIpAddress(),
									EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR,
									EventManager.getEventManager()
											.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR),
									(device != null ? "CheckIn scene not set" : "No device object"), true);
						}
					}
				}
			}
		}
		return status;
	}

	public boolean checkOutGuest(RoomNode roomNode, boolean force, String byUser) {
		boolean status = false;
		if (roomNode != null) {
			// The method proceeds when a guest is checked in with an origin other than SBM, or
			// whenever force is true. So an SBM check-in is cleared only with force, and force
			// proceeds even when no guest is checked in.
			if ((roomNode.isGuestCheckedIn() && (roomNode.getGuestCheckInOrigin() != RoomGuest.CheckInOrigin.SBM)) || force) {
				roomNode.guestCheckOut();
				if (roomNode.isSmartDirectorAssigned()) {
					DeviceObject device = roomNode.getAssignedSmartDirector().getDeviceObject();
					DataPointSmartDirectorHotelRoomStatus hrs = roomNode.getAssignedSmartDirector()
							.getDataPointHotelRoomStatus();
					DataPointSmartDirectorTabletStatus ts = roomNode.getAssignedSmartDirector()
							.getDataPointTabletStatus();
					if (device != null) {
						status = hrs.writeValue("guest_status", "CHECKED_OUT", byUser);
						// After a confirmed check-out, check_in_type is reset to "NONE" and
						// language to "POLISH", the same defaults a check-in uses for null values.
						if (status) {
							hrs.writeValue(
									"check_in_type",
									"NONE", byUser);
							ts.writeValue("language", "POLISH",
									byUser);
						}
					}
					// The logging and error event follow the same pattern as checkInGuest, with
					// check-out wording.
					if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
						final String room = "[Room " + roomNode.getLabel() + ((roomNode
								.getRoomNodeProperties() != null) ? ("(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")") : "") + "]";
						if (status) {
							loggerFias.info(room + " checkOutGuest: forwarded to SmartDirector");
						} else {
							loggerFias.severe(room + " checkOutGuest: "
									+ (device != null ? "no confirmation from SmartDirector" : "SmartDirector is null"));
							EventManager.getEventManager().event(EventsConfig.Source.SMART_DIRECTOR,
									roomNode.getAssignedSmartDirector().getDeviceIpAddress(),
									EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR,
									EventManager.getEventManager()
											.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR),
									(device != null ? "CheckOut scene not set" : "No device object"), true);
						}
					}
				}
			}
		}
		return status;
	}

}
