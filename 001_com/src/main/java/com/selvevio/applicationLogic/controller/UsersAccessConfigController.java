/*
 * Reads and writes a single UsersAccessConfiguration row through the common EntityManager of the
 * shared smart office entity manager factory. Callers get the lazily created singleton and then
 * read or store. Reading returns the first row in id order. Storing first reads that row and
 * copies its id onto the given object, so a later merge overwrites it instead of adding a second
 * row.
 */
package com.selvevio.applicationLogic.controller;

import com.selvevio.applicationLogic.model.UsersAccessConfiguration;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Keeps the one login protection configuration (UsersAccessConfiguration) in the database.
 */
public class UsersAccessConfigController {

	/**
	 * Created on the first request; the synchronized getter stops two threads from creating two
	 * instances.
	 */
	private static UsersAccessConfigController usersAccessConfigController = null;

	private UsersAccessConfigController() {
	}

	public static synchronized UsersAccessConfigController getUsersAccessConfigController() {
		if (usersAccessConfigController == null)
			usersAccessConfigController = new UsersAccessConfigController();
		return usersAccessConfigController;
	}

	private EntityManager entityManager() {
		return SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
	}

	/** The stored configuration, or null when none is stored yet. */
	public UsersAccessConfiguration getAccessConfiguration() {
		// If more than one row exists, the row with the lowest id counts as the configuration; an
		// empty table gives null.
		List<UsersAccessConfiguration> stored = entityManager()
				.createQuery("SELECT e FROM UsersAccessConfiguration e ORDER BY e.id", UsersAccessConfiguration.class)
				.getResultList();
		return stored.isEmpty() ? null : stored.get(0);
	}

	/** Stores configuration as the one configuration, replacing the stored one's values. */
	public void storeUsersAccessConfiguration(UsersAccessConfiguration configuration) {
		// Copying the stored id makes the given object replace the existing row. With no stored
		// row, the object's own id decides between persist (null) and merge.
		UsersAccessConfiguration stored = getAccessConfiguration();
		if (stored != null)
			configuration.setId(stored.getId());
		EntityManager em = entityManager();
		em.getTransaction().begin();
		try {
			if (configuration.getId() == null)
				em.persist(configuration);
			else
				em.merge(configuration);
			em.flush();
			em.getTransaction().commit();
		} finally {
			// The transaction is still active here only if persist, merge, flush or commit threw.
			// The rollback leaves no open transaction on the shared entity manager, and the
			// exception still propagates.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
		}
	}
}
