/*
 * JPA entity holding the properties shared by tree nodes: a database identity key and a map of
 * localized texts. It is mapped to APP.NodeProperties with an OBJECT_TYPE discriminator column, so
 * subtypes such as RoomNodeProperties can share the table. The localization map lives in its own
 * NODE_LOCALIZATION table, keyed by LANGUAGE_CODE with the text in VALUE. It is loaded eagerly, so
 * it can be read after the persistence context closes.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@DiscriminatorColumn(name="OBJECT_TYPE")
@Table(schema = "APP", name = "NodeProperties")
public class NodeProperties {

	@Transient
	public static final String NODE_PROPERTIES = "NODE_PROPERTIES";

	@Transient
	public static final String DEVICE_NODE_PROPERTIES = "DEVICE_NODE_PROPERTIES";

	@Transient
	public static final String FLOOR_NODE_PROPERTIES = "FLOOR_NODE_PROPERTIES";

	@Transient
	public static final String ROOM_NODE_PROPERTIES = "ROOM_NODE_PROPERTIES";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer nodePropertiesId;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(schema = "APP", name = "NODE_LOCALIZATION")
	@MapKeyColumn(name = "LANGUAGE_CODE")
	@Column(name = "VALUE")
	private Map<String, String> localization;


	public NodeProperties() {
	}

	
	public Integer getNodePropertiesId() {
		return nodePropertiesId;
	}

	/**
	 * Setting this on a new entity is normally unnecessary because the IDENTITY strategy fills it
	 * on insert.
	 */
	public void setNodePropertiesId(Integer nodePropertiesId) {
		this.nodePropertiesId = nodePropertiesId;
	}


	public Map<String, String> getLocalization() {
		// Returns the live collection held by the entity, so edits to it are seen by the
		// persistence provider.
		return localization;
	}


	public void setLocalization(Map<String, String> localization) {
		this.localization = localization;
	}





}
