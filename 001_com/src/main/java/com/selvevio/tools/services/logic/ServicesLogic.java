package com.selvevio.tools.services.logic;

import com.selvevio.tools.services.logic.objects.CableObject;
import com.selvevio.tools.services.logic.objects.ServiceObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The services and the cables they run over. Stored as one object (file, database and
 * client-server exchange), so the cables the services share stay shared.
 */
public class ServicesLogic implements Serializable {

	/**
	 * Changing this id makes stored services unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The lists are handed out directly and callers change them in place.
	 */
	private ArrayList<ServiceObject> arrayServices = new ArrayList<ServiceObject>();
	private ArrayList<CableObject> arrayCables = new ArrayList<CableObject>();

	public ArrayList<ServiceObject> getArrayServices() {
		return arrayServices;
	}

	public ArrayList<CableObject> getArrayCables() {
		return arrayCables;
	}
}
