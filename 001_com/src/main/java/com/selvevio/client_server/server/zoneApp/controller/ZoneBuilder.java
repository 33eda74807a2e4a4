package com.selvevio.client_server.server.zoneApp.controller;

import com.selvevio.client_server.server.zoneApp.model.Zone;
import com.selvevio.client_server.server.zoneApp.model.ZoneData;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataActorGroupStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataActorStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSensorGroupStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSensorStatus;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataSmartDirector;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataValueMap;
import com.selvevio.client_server.server.zoneApp.model.guiComponents.ZoneComponent;

import java.util.ArrayList;

import javax.persistence.EntityTransaction;

/**
 * Applies a zone as the web client sent it to the stored zone: builds new zone data entries from
 * the received ones and updates the stored entries in place. Value maps and GUI components of an
 * updated entry are replaced; the old ones are deleted within the given transaction.
 */
public class ZoneBuilder {

	/**
	 * All deletions run in the caller's transaction. This class neither begins nor commits it.
	 */
	private final EntityTransaction entityTransaction;

	public ZoneBuilder(EntityTransaction entityTransaction) {
		this.entityTransaction = entityTransaction;
	}

	/**
	 * @return a new, not yet persisted entry of the received entry's class with its values, value
	 *         map and GUI component, belonging to the zone; null for an unknown class type
	 */
	public ZoneData createNewZoneData(ZoneData received, Zone zone) {
		ZoneData zoneData;
		if (received instanceof ZoneDataSensorStatus) {
			zoneData = new ZoneDataSensorStatus();
			updateSensorData((ZoneDataSensorStatus) zoneData, received, zone);
		} else if (received instanceof ZoneDataActorStatus) {
			zoneData = new ZoneDataActorStatus();
			updateActorData((ZoneDataActorStatus) zoneData, received, zone);
		} else if (received instanceof ZoneDataSensorGroupStatus) {
			zoneData = new ZoneDataSensorGroupStatus();
			updateSensorGroupData((ZoneDataSensorGroupStatus) zoneData, received, zone);
		} else if (received instanceof ZoneDataActorGroupStatus) {
			zoneData = new ZoneDataActorGroupStatus();
			updateActorGroupData((ZoneDataActorGroupStatus) zoneData, received, zone);
		} else if (received instanceof ZoneDataSmartDirector) {
			zoneData = new ZoneDataSmartDirector();
			updateSmartDirectorData((ZoneDataSmartDirector) zoneData, received, zone);
		} else {
			// Callers must handle null for classes not listed here.
			return null;
		}
		return zoneData;
	}

	/**
	 * received must be of the same class as stored, or the cast throws ClassCastException.
	 */
	public void updateSensorData(ZoneDataSensorStatus stored, ZoneData received, Zone zone) {
		ZoneDataSensorStatus sensor = (ZoneDataSensorStatus) received;
		stored.setDevice(sensor.getDevice());
		stored.setInstance(sensor.getInstance());
		stored.setDpClassName(sensor.getDpClassName());
		updateCommonData(stored, received, zone);
	}

	public void updateActorData(ZoneDataActorStatus stored, ZoneData received, Zone zone) {
		ZoneDataActorStatus actor = (ZoneDataActorStatus) received;
		stored.setDevice(actor.getDevice());
		stored.setInstance(actor.getInstance());
		stored.setDpClassName(actor.getDpClassName());
		updateCommonData(stored, received, zone);
	}

	public void updateSensorGroupData(ZoneDataSensorGroupStatus stored, ZoneData received, Zone zone) {
		ZoneDataSensorGroupStatus group = (ZoneDataSensorGroupStatus) received;
		stored.setName(group.getName());
		stored.setDpClassName(group.getDpClassName());
		updateCommonData(stored, received, zone);
	}

	public void updateActorGroupData(ZoneDataActorGroupStatus stored, ZoneData received, Zone zone) {
		ZoneDataActorGroupStatus group = (ZoneDataActorGroupStatus) received;
		stored.setName(group.getName());
		stored.setDpClassName(group.getDpClassName());
		updateCommonData(stored, received, zone);
	}

	public void updateSmartDirectorData(ZoneDataSmartDirector stored, ZoneData received, Zone zone) {
		stored.setIdx(((ZoneDataSmartDirector) received).getIdx());
		updateCommonData(stored, received, zone);
	}

	/**
	 * Copies the fields every entry has, replaces the value map and the GUI component with copies
	 * of the received ones and sets the zone.
	 */
	private void updateCommonData(ZoneData stored, ZoneData received, Zone zone) {
		stored.setDataName(received.getDataName());
		stored.setCtrlID(received.getCtrlID());
		stored.setDataMode(received.getDataMode());
		stored.setDataType(received.getDataType());
		stored.setDataSubType(received.getDataSubType());
		stored.setDataValueType(received.getDataValueType());
		stored.setClassType(received.getClassType());
		stored.setViewIndex(received.getViewIndex());
		stored.setShowCustomDpName(received.isShowCustomDpName());
		// Set for new and updated entries alike, so the entry ends up in the given zone.
		stored.setParentZone(zone);

		// a stored entry's old value map rows are deleted; new entries have none
		for (ZoneDataValueMap oldValue : new ArrayList<>(stored.getZoneDataValues())) {
			stored.getZoneDataValues().remove(oldValue);
			// Rows without an id were never persisted, so they are only dropped from the list.
			if (oldValue.getValueMapID() != null) {
				ZoneJpaController.getSbmJpaController().deleteZoneDataValueMap(oldValue, entityTransaction);
			}
		}
		// A null list from the client counts as no values.
		if (received.getZoneDataValues() != null) {
			for (ZoneDataValueMap value : received.getZoneDataValues()) {
				// Fresh rows are built with key and value only, so ids of the received rows are
				// never carried over.
				ZoneDataValueMap newValue = new ZoneDataValueMap();
				newValue.setMapKey(value.getMapKey());
				newValue.setMapValue(value.getMapValue());
				stored.addZoneDataValue(newValue);
			}
		}

		ZoneComponent oldComponent = stored.getZoneComponent();
		// The entry is detached from its old component before that component is deleted.
		stored.setZoneComponent(null);
		if (oldComponent != null && oldComponent.getZoneComponentID() != null) {
			ZoneJpaController.getSbmJpaController().deleteZoneComponent(oldComponent, entityTransaction);
		}
		if (received.getZoneComponent() != null) {
			ZoneComponent newComponent = new ZoneComponent();
			newComponent.setComponentType(received.getZoneComponent().getComponentType());
			newComponent.setComponentConfig(received.getZoneComponent().getComponentConfig());
			// The back-reference ties the new component to the stored entry, not to the received
			// one.
			newComponent.setZoneData(stored);
			stored.setZoneComponent(newComponent);
		}
	}
}
