/*
 * Turns guest check-in, check-out and guest-change PDUs from FIAS, plus forced check-in and
 * check-out requests, into room-node occupancy changes and stored RoomGuest records. Each handler
 * finds the room through SmartOfficeModelController and changes its occupancy, either through
 * RoomNodeController or directly on the node. It then reports the outcome as an event, and as a
 * log line only when nmpServerMode is set. Last, it writes the records in its own transaction on
 * the common EntityManager. The guest number links an incoming PDU to a stored record, and a
 * room's previous guest record is dropped when a different guest takes the room.
 */
package com.selvevio.smartOffice.controller;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.fias.pdus.PduGC;
import com.selvevio.client_server.server.fias.pdus.PduGI;
import com.selvevio.client_server.server.fias.pdus.PduGO;
import com.selvevio.eventManager.EventManager;
import com.selvevio.eventManager.EventsConfig;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomGuest;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.eclipse.jface.dialogs.InputDialog;

/**
 * Controller class for {@link RoomGuest}. Handles guest check in, check out and
 * guest change from the FIAS interface and forced ones by SBM.
 *
 */
public class RoomGuestController {

	/**
	 * Lazily created singleton; stays null until the first call to getRoomGuestController.
	 */
	private static RoomGuestController roomGuestController = null;
	/**
	 * Used only when nmpServerMode is true, while the matching events are raised in every mode.
	 */
	private static Logger loggerFias = NmpLogManager.getLogManager()
			.getLogger(NmpLogManager.DefaultLogger.FiasController);
	/**
	 * Supplies the common EntityManager that every lookup and transaction in this class goes
	 * through.
	 */
	private SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;

	/**
	 * Private, so instances come only from getRoomGuestController; the factory is fetched once per
	 * instance.
	 */
	private RoomGuestController() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	/**
	 * The first call builds the instance and later calls return that same object.
	 */
	public static RoomGuestController getRoomGuestController() {
		if (roomGuestController == null)
			roomGuestController = new RoomGuestController();
		return roomGuestController;
	}

	/**
	 * Handle guest check in.
	 *
	 * @param guestIn GI PDU from FIAS.
	 */
	public void guestCheckIn(PduGI guestIn) {
		// A null guest number skips both the stored-record lookup and the guest-number setter, so
		// a new record is created without a number.
		String guestNumber = guestIn.getGuestNumber();
		String roomNumber = guestIn.getRoomNumber();
		// A null or empty room number leaves roomNode null, which sends control to the "no room"
		// error branch below without storing anything.
		RoomNode roomNode = null;
		if (roomNumber != null && !roomNumber.equals(""))
			roomNode = SmartOfficeModelController.getSmartOfficeModelController().findRoomNodeByRoomNumber(roomNumber);
		if (roomNode != null) {
			RoomGuest roomGuest = null;
			// Reusing the stored record with the same guest number makes a repeated GI update that
			// record instead of inserting a duplicate.
			if (guestNumber != null)
				roomGuest = findRoomGuestByGuestNumber(guestNumber);
			if (roomGuest == null)
				roomGuest = new RoomGuest();
			// Only non-null PDU fields overwrite values, so a resent GI with fewer fields keeps
			// the earlier values of a reused record.
			if (guestIn.getDate() != null)
				roomGuest.setDate(guestIn.getDate());
			if (guestIn.getTime() != null)
				roomGuest.setTime(guestIn.getTime());
			if (guestIn.getGuestArrivalDate() != null)
				roomGuest.setGuest_arrival_date(guestIn.getGuestArrivalDate());
			if (guestIn.getGuestDepartureDate() != null)
				roomGuest.setGuest_departure_date(guestIn.getGuestDepartureDate());
			if (guestIn.getGuestFirstName() != null)
				roomGuest.setGuest_first_name(guestIn.getGuestFirstName());
			if (guestIn.getGuestName() != null)
				roomGuest.setGuest_name(guestIn.getGuestName());
			if (guestIn.getGuestLanguage() != null)
				roomGuest.setGuest_language(guestIn.getGuestLanguage());
			if (guestNumber != null)
				roomGuest.setGuest_number(guestNumber);
			if (guestIn.getGuestTitle() != null)
				roomGuest.setGuest_title(guestIn.getGuestTitle());
			if (guestIn.getGuestVipStatus() != null)
				roomGuest.setGuest_vip_stauts(guestIn.getGuestVipStatus());
			if (roomNumber != null)
				roomGuest.setRoom_number(roomNumber);
			// Origin is set to FIAS even when the reused record was first created by a forced SBM
			// check-in.
			roomGuest.setCheck_in_origin(RoomGuest.CheckInOrigin.FIAS);
			// Read before checkInGuest so the removal step below acts on the guest the room held
			// before this PDU arrived.
			RoomGuest lastRoomGuest = roomNode.getRoomGuest();
			// The status only chooses between the info and error reports; the database step after
			// them runs either way.
			boolean status = RoomNodeController.getRoomNodeController().checkInGuest(roomNode, roomGuest, "FIAS");
			if (status) {
				// Example: room label A1 with room number 101 and guest 555 gives "[CheckIn] Room
				// A1(#101): guest (#555) checkIn via FIAS".
				String msg = "[CheckIn] Room " + roomNode.getLabel()
						+ ((roomNode.getRoomNodeProperties() != null)
								? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
								: "")
						+ ": "
						+ ((roomGuest != null)
								? "guest (#" + roomGuest.getGuest_number() + ") checkIn via "
										+ roomGuest.getCheck_in_origin().name()
								: "no guest data");
				if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
					loggerFias.info(msg);
				EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
						EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO, EventManager.getEventManager()
								.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO),
						msg, true);
			} else {
				// Same text as the success message with a failure suffix, raised as an error event
				// and logged at severe level.
				String msg = "[CheckIn] Room " + roomNode.getLabel()
						+ ((roomNode.getRoomNodeProperties() != null)
								? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
								: "")
						+ ": "
						+ ((roomGuest != null)
								? "guest (#" + roomGuest.getGuest_number() + ") checkIn via "
										+ roomGuest.getCheck_in_origin().name() + " failed, could not set room checkIn"
								: "no guest data");
				if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
					loggerFias.severe(msg);
				EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
						EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR, EventManager.getEventManager()
								.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR),
						msg, true);
			}
			// Runs even when checkInGuest failed, so the guest record is stored although the room
			// was not checked in.
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			entitymanager.getTransaction().begin();
			// The previous occupant's record is deleted only if its number differs: room held 555,
			// GI for 777 arrives, so 555 is removed and 777 stored. If the numbers match, it is
			// the same guest and the record is kept.
			if (lastRoomGuest != null && !lastRoomGuest.getGuest_number().equals(guestNumber)) {
				entitymanager.remove(lastRoomGuest);
			}
			entitymanager.persist(roomGuest);
			entitymanager.getTransaction().commit();
		} else {
			// Unknown room: only the error is reported and no record is created or changed.
			String msg = "[CheckIn] Received GuestCheckIn (guest #" + guestNumber
					+ ") from FIAS but there is no room #" + roomNumber + " at the structure";
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
				loggerFias.severe(msg);
			EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
					EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR, EventManager.getEventManager()
							.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR),
					msg, true);
		}
	}

	/**
	 * Force guest check in by SBM. If another guest was stored for the room, its
	 * record is removed.
	 *
	 * @param roomNode        Room node at which guest should be checked in.
	 * @param name            Guest first name
	 * @param lastName        Guest last name
	 * @param arrivalDate     Guest arrival time
	 * @param departureDate   Guest departure time
	 * @param language        Guest language
	 * @param byUser          User name for event logging
	 * @return <code>true</code> if room was reserved, <code>false</code> if room
	 *         reservation failed.
	 */
	public boolean forceGuestCheckIn(RoomNode roomNode, String name, String lastName, Date arrivalDate,
			Date departureDate, String language, String byUser) {
		// Stays false when roomNode is null; in that case nothing is reported or stored.
		boolean status = false;
		if (roomNode != null) {
			Date date = new Date();
			// The guest number is the current epoch time in milliseconds as a decimal string, so
			// each forced check-in gets a new number.
			String guestNumber = Long.toString(System.currentTimeMillis());
			// Falls back to the room label when the node has no properties, so room_number is
			// filled in either case.
			String roomNumber = (roomNode.getRoomNodeProperties() != null)
					? roomNode.getRoomNodeProperties().getRoomNumber()
					: roomNode.getLabel();
			RoomGuest roomGuest = new RoomGuest();
			// yyMMdd and HHmmss give six-digit strings: two digits each for year, month, day, and
			// for hour, minute, second.
			roomGuest.setDate(new SimpleDateFormat("yyMMdd").format(date));
			roomGuest.setTime(new SimpleDateFormat("HHmmss").format(date));
			// arrivalDate and departureDate must be non-null; formatting null throws before any
			// record or room state changes.
			roomGuest.setGuest_arrival_date(new SimpleDateFormat("yyMMdd").format(arrivalDate));
			roomGuest.setGuest_departure_date(new SimpleDateFormat("yyMMdd").format(departureDate));
			roomGuest.setGuest_first_name(name);
			roomGuest.setGuest_name(lastName);
			roomGuest.setGuest_language(language);
			roomGuest.setGuest_number(guestNumber);
			// Title and VIP status are set to empty strings rather than left unset.
			roomGuest.setGuest_title("");
			roomGuest.setGuest_vip_stauts("");
			roomGuest.setRoom_number(roomNumber);
			roomGuest.setCheck_in_origin(RoomGuest.CheckInOrigin.SBM);
			RoomGuest lastRoomGuest = roomNode.getRoomGuest();
			// byUser is passed on as the user name for event logging.
			status = RoomNodeController.getRoomNodeController().checkInGuest(roomNode, roomGuest, byUser);
			if (status) {
				String msg = "[ForceCheckIn] Room " + roomNode.getLabel()
						+ ((roomNode.getRoomNodeProperties() != null)
								? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
								: "")
						+ ": "
						+ ((roomGuest != null)
								? "guest (#" + roomGuest.getGuest_number() + ") checkIn via "
										+ roomGuest.getCheck_in_origin().name()
								: "no guest data");
				if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
					loggerFias.info(msg);
				EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "GuestCtrl",
						EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO, EventManager.getEventManager()
								.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO),
						msg, true);
			} else {
				String msg = "[ForceCheckIn] Room " + roomNode.getLabel()
						+ ((roomNode.getRoomNodeProperties() != null)
								? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
								: "")
						+ ": "
						+ ((roomGuest != null)
								? "guest (#" + roomGuest.getGuest_number() + ") checkIn via "
										+ roomGuest.getCheck_in_origin().name() + " failed, could not set room checkIn"
								: "no guest data");
				if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
					loggerFias.severe(msg);
				EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "GuestCtrl",
						EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR, EventManager.getEventManager()
								.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR),
						msg, true);
			}
			// As with FIAS check-in, the record is stored even if the room check-in failed.
			// Because the guest number is newly generated, any previous guest record of the room
			// is removed here.
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			entitymanager.getTransaction().begin();
			if (lastRoomGuest != null && !lastRoomGuest.getGuest_number().equals(guestNumber)) {
				entitymanager.remove(lastRoomGuest);
			}
			entitymanager.persist(roomGuest);
			entitymanager.getTransaction().commit();
		}
		// true only when a room was given and checkInGuest reported success.
		return status;
	}

	/**
	 * Handle guest check out.
	 *
	 * @param guestOut GO PDU from FIAS.
	 */
	public void guestCheckOut(PduGO guestOut) {
		// Unlike check-in, the lookup below runs even for a null guest number.
		String guestNumber = guestOut.getGuestNumber();
		String roomNumber = guestOut.getRoomNumber();
		// Yields null when no single stored record matches, because the helper turns any query
		// failure into null.
		RoomGuest roomGuest = findRoomGuestByGuestNumber(guestNumber);
		RoomNode roomNode = null;
		if (roomNumber != null && !roomNumber.equals("")) {
			roomNode = SmartOfficeModelController.getSmartOfficeModelController().findRoomNodeByRoomNumber(roomNumber);
			if (roomNode != null) {
				// Null when the room holds no guest. In that case the checkout below still goes
				// ahead whatever guest number the PDU carries.
				String currentRoomGuestNumber = ((roomNode.getRoomGuest() != null)
						? roomNode.getRoomGuest().getGuest_number()
						: null);
				// A checkout naming a guest other than the room's current one is only reported;
				// the room and the record are left unchanged.
				if (currentRoomGuestNumber != null && !currentRoomGuestNumber.equals(guestNumber)) {
					String msg = "[CheckOut] Room " + roomNode.getLabel()
							+ ((roomNode.getRoomNodeProperties() != null)
									? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
									: "")
							+ ": "
							+ ((roomGuest != null)
									? "checkout requested for guest #" + guestNumber + " but different guest #"
											+ currentRoomGuestNumber + " in room. Ignored."
									: "no guest checkdIn");
					if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
						loggerFias.warning(msg);
					EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
							EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR, EventManager.getEventManager()
									.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR),
							msg, true);
				} else {
					// The FIAS path passes false here, whereas forceGuestCheckOut passes true.
					boolean status = RoomNodeController.getRoomNodeController().checkOutGuest(roomNode, false, "FIAS");
					if (status) {
						String msg = "[CheckOut] Room " + roomNode.getLabel()
								+ ((roomNode.getRoomNodeProperties() != null)
										? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
										: "")
								+ ": "
								+ ((roomGuest != null)
										? "guest (#" + roomGuest.getGuest_number() + ") checkout via "
												+ roomGuest.getCheck_in_origin().name()
										: "no guest checkdIn");
						if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
							loggerFias.info(msg);
						EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
								EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO, EventManager.getEventManager()
										.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO),
								msg, true);
					} else {
						String msg = "[CheckOut] Room " + roomNode.getLabel()
								+ ((roomNode.getRoomNodeProperties() != null)
										? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
										: "")
								+ ": "
								+ ((roomGuest != null)
										? "guest (#" + roomGuest.getGuest_number() + ") checkout via "
												+ roomGuest.getCheck_in_origin().name()
												+ " failed, could not set room checkOut"
										: "no guest checkdIn");
						if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
							loggerFias.severe(msg);
						EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
								EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR, EventManager.getEventManager()
										.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR),
								msg, true);
					}
				}
			}
		}
		// The stored record is deleted only if it was found and the room no longer reports a
		// checked-in guest. When the checkout was ignored, failed or named no known room, the record stays.
		if ((roomGuest != null || roomNode != null) && (roomGuest != null) && roomNode != null && !roomNode.isGuestCheckedIn()) {
			// The transaction only deletes; no other record is touched by a FIAS checkout.
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			entitymanager.getTransaction().begin();
			entitymanager.remove(roomGuest);
			entitymanager.getTransaction().commit();
		}
	}

	/**
	 * Force guest check out by SBM.
	 *
	 * @param roomNode Room node to which guest should be checked out.
	 * @param byUser   User name for event logging
	 * @return <code>true</code> if room checkout was performed properly, else
	 *         <code>false</code>
	 */
	public boolean forceGuestCheckOut(RoomNode roomNode, String byUser) {
		// Stays false when roomNode is null, and then nothing is reported or removed.
		boolean status = false;
		if (roomNode != null) {
			// Taken before checkOutGuest so the record can still be named in the report and
			// removed afterwards.
			RoomGuest roomGuest = roomNode.getRoomGuest();
			// The forced path passes true, unlike guestCheckOut, which passes false.
			status = RoomNodeController.getRoomNodeController().checkOutGuest(roomNode, true, byUser);
			if (status) {
				String msg = "[ForceCheckOut] Room " + roomNode.getLabel()
						+ ((roomNode.getRoomNodeProperties() != null)
								? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
								: "")
						+ ": "
						+ ((roomGuest != null)
								? "guest (#" + roomGuest.getGuest_number() + ") checkout via "
										+ roomGuest.getCheck_in_origin().name()
								: "no guest checkdIn");
				if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
					loggerFias.info(msg);
				EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "GuestCtrl",
						EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO, EventManager.getEventManager()
								.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO),
						msg, true);
			} else {
				String msg = "[ForceCheckOut] Room " + roomNode.getLabel()
						+ ((roomNode.getRoomNodeProperties() != null)
								? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
								: "")
						+ ": "
						+ ((roomGuest != null)
								? "guest (#" + roomGuest.getGuest_number() + ") checkout via "
										+ roomGuest.getCheck_in_origin().name()
										+ " failed, could not set room checkOut"
								: "no guest checkdIn");
				if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
					loggerFias.severe(msg);
				EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "GuestCtrl",
						EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR, EventManager.getEventManager()
								.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_ERROR),
						msg, true);
			}
			// The room's record is removed whether or not checkOutGuest succeeded; with no guest
			// in the room, the transaction commits nothing.
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			entitymanager.getTransaction().begin();
			if (roomGuest != null) {
				entitymanager.remove(roomGuest);
			}
			entitymanager.getTransaction().commit();
		}
		return status;
	}

	/**
	 * Handle guest change.
	 *
	 * @param guestChange GC PDU from FIAS.
	 */
	public void guestChange(PduGC guestChange) {
		String guestNumber = guestChange.getGuestNumber();
		// A change applies only to a guest who is already stored; an unknown guest number leads to
		// the warning branch at the end.
		RoomGuest roomGuest = findRoomGuestByGuestNumber(guestNumber);
		if (roomGuest != null) {
			// Same overwrite rule as check-in: only non-null PDU fields replace stored values.
			if (guestChange.getDate() != null)
				roomGuest.setDate(guestChange.getDate());
			if (guestChange.getTime() != null)
				roomGuest.setTime(guestChange.getTime());
			if (guestChange.getGuestArrivalDate() != null)
				roomGuest.setGuest_arrival_date(guestChange.getGuestArrivalDate());
			if (guestChange.getGuestDepartureDate() != null)
				roomGuest.setGuest_departure_date(guestChange.getGuestDepartureDate());
			if (guestChange.getGuestFirstName() != null)
				roomGuest.setGuest_first_name(guestChange.getGuestFirstName());
			if (guestChange.getGuestName() != null)
				roomGuest.setGuest_name(guestChange.getGuestName());
			if (guestChange.getGuestLanguage() != null)
				roomGuest.setGuest_language(guestChange.getGuestLanguage());
			if (guestNumber != null)
				roomGuest.setGuest_number(guestNumber);
			if (guestChange.getGuestTitle() != null)
				roomGuest.setGuest_title(guestChange.getGuestTitle());
			if (guestChange.getGuestVipStatus() != null)
				roomGuest.setGuest_vip_stauts(guestChange.getGuestVipStatus());
			if (guestChange.getRoomNumber() != null)
				roomGuest.setRoom_number(guestChange.getRoomNumber());
			// Origin becomes FIAS even for a guest created by a forced SBM check-in.
			roomGuest.setCheck_in_origin(RoomGuest.CheckInOrigin.FIAS);

			// do actual checkOut of the old room (room move)
			RoomNode roomNode = null;
			RoomNode oldRoomNode = null;
			// Only PDUs that carry an RO field trigger the old-room checkout step.
			if (guestChange.containsField("RO")) {
				String oldRoomNumber = guestChange.getOldRoomNumber();
				if (oldRoomNumber != null && !oldRoomNumber.equals("")) {
					oldRoomNode = SmartOfficeModelController.getSmartOfficeModelController()
							.findRoomNodeByRoomNumber(oldRoomNumber);
					// The old room is checked out only if it currently reports a checked-in guest,
					// without checking which guest that is.
					if (oldRoomNode != null && oldRoomNode.isGuestCheckedIn()) {
						String msg = "[GuestChange] Room " + oldRoomNode.getLabel()
								+ ((oldRoomNode.getRoomNodeProperties() != null)
										? "(#" + oldRoomNode.getRoomNodeProperties().getRoomNumber() + ")"
										: "")
								+ ": "
								+ ((roomGuest != null)
										? "guest (#" + roomGuest.getGuest_number() + ") checkout via "
												+ roomGuest.getCheck_in_origin().name()
										: "no guest checkdIn");
						if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
							loggerFias.info(msg);
						EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
								EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO, EventManager.getEventManager()
										.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO),
								msg, true);
						// Checks out directly on the node rather than through RoomNodeController.
						// The guest's record is kept because it moves with the guest to the new
						// room.
						oldRoomNode.guestCheckOut();
					}
				}
			}

			// do actual checkIn
			RoomGuest lastRoomGuest = null;
			// The new room comes from the same PDU. If it equals the old room, the room is first
			// checked out at the step above and then checked in again here.
			String newRoomNumber = guestChange.getRoomNumber();
			if (newRoomNumber != null && !newRoomNumber.equals("")) {
				roomNode = SmartOfficeModelController.getSmartOfficeModelController().findRoomNodeByRoomNumber(newRoomNumber);
				if (roomNode != null) {
					String msg = "[GuestChange] Room " + roomNode.getLabel()
							+ ((roomNode.getRoomNodeProperties() != null)
									? "(#" + roomNode.getRoomNodeProperties().getRoomNumber() + ")"
									: "")
							+ ": "
							+ ((roomGuest != null)
									? "guest (#" + roomGuest.getGuest_number() + ") checkin via "
											+ roomGuest.getCheck_in_origin().name()
									: "no guest checkdIn");
					if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
						loggerFias.info(msg);
					EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
							EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO, EventManager.getEventManager()
									.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO),
							msg, true);

					// The target room's previous guest is kept so its record can be removed below
					// if it belongs to someone else.
					lastRoomGuest = roomNode.getRoomGuest();
					// Direct node check-in with no status, so no failure branch exists for a guest
					// change.
					roomNode.guestCheckIn(roomGuest);
				}
			}
			if (roomGuest != null || roomNode != null || oldRoomNode != null) {
				EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
				entitymanager.getTransaction().begin();
				// Same rule as check-in: another guest's record in the target room is deleted,
				// while a record with the same number is kept.
				if (lastRoomGuest != null && !lastRoomGuest.getGuest_number().equals(guestNumber)) {
					entitymanager.remove(lastRoomGuest);
				}
				// Stores the updated fields even when neither room was found, so data-only changes
				// are still saved.
				if (roomGuest != null)
					entitymanager.persist(roomGuest);
				entitymanager.getTransaction().commit();
			}
		} else {
			// Reported as a warning in the log but raised with the INFO event type.
			String msg = "[GuestChange] Received guest change" + " for guest #" + guestNumber + " but guest is"
					+ " not checkd in... Ignored...";
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode)
				loggerFias.warning(msg);
			EventManager.getEventManager().event(EventsConfig.Source.SMART_OFFICE_GUEST_CTRL, "FiasClient",
					EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO, EventManager.getEventManager()
							.getEventConfiguration(EventsConfig.TYPE_SMARTOFFICE_ROOM_GUEST_INFO),
					msg, true);
		}
	}

	/**
	 * Find {@link RoomGuest} for given guest number.
	 *
	 * @param guestNumber Guest number to find guest.
	 * @return {@link RoomGuest} found, else <code>null</code>
	 */
	private RoomGuest findRoomGuestByGuestNumber(String guestNumber) {
		// Any failure, such as no matching row or several rows for one guest number, returns null,
		// so callers treat duplicates the same as absent guests.
		try {
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			// The named query RoomGuest.findByGuestNo takes the number through the guest_number
			// parameter.
			RoomGuest roomGuest = entitymanager.createNamedQuery("RoomGuest.findByGuestNo", RoomGuest.class)
					.setParameter("guest_number", guestNumber).getSingleResult();
			return roomGuest;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Return list of all stored room guests.
	 *
	 * @return {@link List} of {@link RoomGuest}
	 */
	public List<RoomGuest> getHotelGuests() {
		// Read-only query with no transaction, returning every stored RoomGuest.
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		TypedQuery<RoomGuest> query = entitymanager.createNamedQuery("RoomGuest.findAll", RoomGuest.class);
		List<RoomGuest> roomGuests = query.getResultList();
		return roomGuests;
	}

	/**
	 * Checks out all reserved rooms and removes all stored room guests.
	 */
	public void cleanRoomGuestsOnStartup() {
		// Rooms are checked out directly on their nodes first. Then every stored record is deleted
		// in a single transaction, so no room stays reserved for a guest whose record is gone.
		List<RoomNode> roomsWithGuest = SmartOfficeModelController.getSmartOfficeModelController().findReservedRooms();
		for (RoomNode roomNode : roomsWithGuest) {
			roomNode.guestCheckOut();
		}
		List<RoomGuest> quests = this.getHotelGuests();
		// With no stored guests, the transaction is opened and committed without changes.
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		for (RoomGuest roomGuest : quests) {
			entitymanager.remove(roomGuest);
		}
		entitymanager.getTransaction().commit();

	}
	
	/**
	 * Reads text from a dialog and feeds a hand-built GI or GO PDU into guestCheckIn or
	 * guestCheckOut. Input has the form "IN<room>GN<guest>" or "OUT<room>GN<guest>". The parsed
	 * numbers go into the RN and G# fields, and the other fields are fixed.
	 */
	public void test() {
		try {
			// "101" is the text the dialog starts with.
			InputDialog in = new InputDialog(GuiDisplay.getDisplayInstance().getActiveShell(), "xxx", "xxx", "101", null);
			in.open();
			String val = in.getValue();
			// Example: "IN101GN555" gives room "101" (from index 2 up to "GN") and guest "555"
			// (everything after "GN").
			if(val.startsWith("IN")) {
				// Input without "GN" makes indexOf return -1, and substring then throws, which the
				// catch below handles.
				String roomNo =val.substring(2, val.indexOf("GN"));
				String questNo = val.substring(val.indexOf("GN") + 2);
				PduGI gi = new PduGI();
				gi.addField("DA", "03032021");
				gi.addField("TI", "1222");
				gi.addField("G#", questNo);
				gi.addField("RN", roomNo);
				gi.addField("GS", "0");
				gi.addField("GF", "Alex");
				gi.addField("GG", "0");
				gi.addField("GL", "PL");
				gi.addField("GN", "Sample");
				gi.addField("GT", "Mr.");
				gi.addField("GA", "03032021");
				gi.addField("GD", "03042021");
				guestCheckIn(gi);
            }else if(val.startsWith("OUT")) {
				// Example: "OUT101GN555" gives room "101" and guest "555"; text with neither
				// prefix does nothing.
				String roomNo =val.substring(3, val.indexOf("GN"));
				String questNo = val.substring(val.indexOf("GN") + 2);
				PduGO go = new PduGO();
				go.addField("DA", "03032021");
				go.addField("G#", questNo);
				go.addField("RN", roomNo);
				go.addField("RS", "0");
				guestCheckOut(go);
			}
		} catch (Exception e) {
			// Any exception from parsing, the dialog or the handlers is passed to debugLog and not
			// rethrown.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
