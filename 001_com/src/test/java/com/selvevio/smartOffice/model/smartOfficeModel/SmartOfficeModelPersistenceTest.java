/*
 * Builds a small building tree in memory, stores it through a JPA factory made from the unit with
 * property overrides, and reads it back through a second EntityManager opened after the writer is
 * closed. Checks run on a named query by room number, on the room's location path, on the climb to
 * its building and on a query by room type.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.jupiter.api.Test;

/**
 * The persistence unit EclipseLinkJpa, with the settings SmartOfficeModelJpaEntityManagerFactory
 * uses but an in-memory Derby database, stores a building tree and reads it back.
 */
class SmartOfficeModelPersistenceTest {

	@Test
	void buildingTreeIsStoredAndFoundAgain() {
		// The properties given here replace the unit's own JDBC settings; create=true makes Derby
		// create the in-memory database on the first connection.
		Map<String, String> properties = new HashMap<>();
		properties.put("javax.persistence.jdbc.driver", "org.apache.derby.jdbc.EmbeddedDriver");
		properties.put("javax.persistence.jdbc.url", "jdbc:derby:memory:smartOfficeModelTest;create=true");
		properties.put("javax.persistence.jdbc.user", "app");
		properties.put("javax.persistence.jdbc.password", "app");
		properties.put("eclipselink.weaving", "static");
		properties.put("eclipselink.logging.level", "WARNING");
		// Lets EclipseLink create the tables in the empty database, so no schema has to exist
		// beforehand.
		properties.put("eclipselink.ddl-generation", "create-or-extend-tables");
		properties.put("eclipselink.ddl-generation.output-mode", "database");
		EntityManagerFactory factory = Persistence.createEntityManagerFactory("EclipseLinkJpa", properties);
		try {
			RoomType office = new RoomType("OFFICE");
			RootNode root = new RootNode();
			LocationNode location = node(new LocationNode(), "Campus");
			BuildingNode building = node(new BuildingNode(), "B1");
			FolderBuildingRoomAutomationNode roomAutomation = node(new FolderBuildingRoomAutomationNode(), "Rooms");
			FloorNode floor = node(new FloorNode(), "F1");
			RoomNode room = node(new RoomNode(), "R101");
			RoomNodeProperties roomProperties = new RoomNodeProperties();
			roomProperties.setRoomNumber("101");
			roomProperties.setRoomType(office);
			room.setRoomNodeProperties(roomProperties);
			root.addChild(location);
			location.addChild(building);
			building.addChild(roomAutomation);
			building.addChild(node(new FolderBuildingTechnicsNode(), "Technics"));
			roomAutomation.addChild(floor);
			// The tree is root > Campus > B1, and under B1 two folders: Rooms > F1 > R101, and
			// Technics.
			floor.addChild(room);

			EntityManager writer = factory.createEntityManager();
			writer.getTransaction().begin();
			writer.persist(office);
			// Only the room type and the root are persisted; the test expects every other node to
			// be stored with the root.
			writer.persist(root);
			writer.getTransaction().commit();
			writer.close();

			EntityManager reader = factory.createEntityManager();
			// getSingleResult throws when no row or more than one row has room number 101, so this
			// also proves the room was stored exactly once.
			RoomNode found = reader.createNamedQuery(RoomNode.FIND_BY_ROOM_NO, RoomNode.class).setParameter("roomNumber", "101").getSingleResult();
			assertEquals(room.getId(), found.getId());
			assertEquals("OFFICE", found.getRoomNodeProperties().getRoomType().getLabel());
			// The path lists the labels from the location down to the floor: it leaves out the
			// unlabelled root and the room's own label.
			assertEquals("/Campus/B1/Rooms/F1", found.getNodeLocationPath());
			BuildingNode foundBuilding = (BuildingNode) found.getParentByType(found, BuildingNode.class);
			// F1 hangs under the Rooms folder, not directly under B1, and still counts as the
			// building's one floor.
			assertEquals(1, foundBuilding.getFloorChildren().size());
			assertNotNull(foundBuilding.getTechnicsNode());
			// Exactly one room-properties row refers to the room type OFFICE, the one found
			// room's.
			assertEquals(1, reader.createNamedQuery("RoomType.findByRoomType", RoomNodeProperties.class)
					.setParameter("roomType", found.getRoomNodeProperties().getRoomType()).getResultList().size());
			reader.close();
		} finally {
			factory.close();
		}
	}

	/**
	 * Sets the label and returns the node with its own type, so each node is made and labelled in
	 * one expression.
	 */
	private static <T extends SmartOfficeNode> T node(T node, String label) {
		node.setLabel(label);
		return node;
	}
}
