/*
 * Persists two admin groups that share one location node, with both sides of each link set. It
 * then removes one group through the controller and reads the node back with a new entity manager.
 * Only the other group must still be linked.
 */
package com.selvevio.userAccess.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOffice.model.smartAccess.SmartAdminGroup;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.nio.file.Path;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmartAdminGroupControllerTest {

	@TempDir
	static Path serverFolder;

	/** Removing a tenant (REST delete of an admin group) takes only that tenant off a node that two tenants share. */
	@Test
	void removingATenantKeepsTheOtherTenantOfASharedNode() throws Exception {
		DerbyDb db = TestServerDatabase.start(serverFolder);
		try {
			SmartAdminGroup removed = new SmartAdminGroup();
			removed.setName("Tenant A");
			SmartAdminGroup kept = new SmartAdminGroup();
			kept.setName("Tenant B");
			LocationNode node = new LocationNode();
			node.setLabel("Campus");
			// Each link is added on both the node and the group, so the many-to-many relation is
			// complete in memory before persisting.
			for (SmartAdminGroup tenant : List.of(removed, kept)) {
				node.getSmartAdminGroups().add(tenant);
				tenant.getSmartOfficeNodes().add(node);
			}
			EntityManager writer = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getLocalEntityManager();
			writer.getTransaction().begin();
			writer.persist(removed);
			writer.persist(kept);
			writer.persist(node);
			// The commit writes the rows before the controller runs, since the controller works on
			// what the database holds.
			writer.getTransaction().commit();
			writer.close();

			assertTrue(SmartAdminGroupController.removeGroupById(removed.getId()));

			// A separate entity manager reads from the database rather than the writer's objects,
			// which still list both groups.
			EntityManager reader = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getLocalEntityManager();
			List<SmartAdminGroup> groups = reader.find(SmartOfficeNode.class, node.getId()).getSmartAdminGroups();
			// The removed group's id must be gone and the kept one must remain, in a list of
			// exactly one.
			assertEquals(List.of(kept.getId()), groups.stream().map(SmartAdminGroup::getId).toList());
			reader.close();
		} finally {
			db.stopNmpServerDatabase();
		}
	}
}
