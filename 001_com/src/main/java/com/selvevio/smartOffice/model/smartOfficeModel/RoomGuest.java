/*
 * Stores one guest stay per row as a JPA entity in APP.RoomGuest, with every detail as a plain
 * string set one field at a time. date, time, guest_title, guest_vip_stauts and room_number have
 * only setters here, so the entity stores them but offers no reader for them.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A hotel guest checked in to a room, either by the hotel system (FIAS) or from the SBM web
 * interface. Dates are kept as the text they arrive in (yyMMdd, times HHmmss).
 */
@Entity
@Table(schema = "APP", name = "RoomGuest")
@NamedQueries({
	// findByGuestNo matches guest_number exactly; the field carries no unique constraint, so the
	// query may return several rows for one number.
	@NamedQuery(name = "RoomGuest.findAll", query = "select g from RoomGuest g"),
	@NamedQuery(name = "RoomGuest.findByGuestNo", query = "select g from RoomGuest g WHERE g.guest_number = :guest_number")
})
public class RoomGuest {

	/**
	 * Who checked the guest in. NONE stands for a room without guest.
	 */
	public enum CheckInOrigin {
		/**
		 * NONE is also the default of check_in_origin, so a newly built guest counts as without
		 * guest until an origin is set.
		 */
		NONE,
		FIAS,
		SBM
	}

	// Generated by the database on insert, so getId returns null before the guest is persisted.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	private String date;
	private String time;
	// Arrival and departure are text, so comparing them compares characters; yyMMdd strings within
	// one century still order like the dates they stand for.
	private String guest_arrival_date;
	private String guest_departure_date;
	private String guest_first_name;
	private String guest_name;
	private String guest_language;
	private String guest_number;
	private String guest_title;
	private String guest_vip_stauts;
	private String room_number;

	// Stored by the constant's name, not its ordinal, so reordering the enum keeps old rows
	// readable, but renaming a constant would not.
	@Enumerated(EnumType.STRING)
	private CheckInOrigin check_in_origin = CheckInOrigin.NONE;

	public RoomGuest() {
	}

	public Integer getId() {
		return id;
	}

	public CheckInOrigin getCheck_in_origin() {
		return check_in_origin;
	}

	// Setting NONE only changes the origin; the guest's other fields keep their values.
	public void setCheck_in_origin(CheckInOrigin check_in_origin) {
		this.check_in_origin = check_in_origin;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGuest_arrival_date() {
		return guest_arrival_date;
	}

	public void setGuest_arrival_date(String guest_arrival_date) {
		this.guest_arrival_date = guest_arrival_date;
	}

	public String getGuest_departure_date() {
		return guest_departure_date;
	}

	public void setGuest_departure_date(String guest_departure_date) {
		this.guest_departure_date = guest_departure_date;
	}

	public String getGuest_first_name() {
		return guest_first_name;
	}

	public void setGuest_first_name(String guest_first_name) {
		this.guest_first_name = guest_first_name;
	}

	public String getGuest_name() {
		return guest_name;
	}

	public void setGuest_name(String guest_name) {
		this.guest_name = guest_name;
	}

	public String getGuest_language() {
		return guest_language;
	}

	public void setGuest_language(String guest_language) {
		this.guest_language = guest_language;
	}

	public String getGuest_number() {
		return guest_number;
	}

	public void setGuest_number(String guest_number) {
		this.guest_number = guest_number;
	}

	public void setGuest_title(String guest_title) {
		this.guest_title = guest_title;
	}

	public void setGuest_vip_stauts(String guest_vip_stauts) {
		this.guest_vip_stauts = guest_vip_stauts;
	}

	public void setRoom_number(String room_number) {
		this.room_number = room_number;
	}
}
