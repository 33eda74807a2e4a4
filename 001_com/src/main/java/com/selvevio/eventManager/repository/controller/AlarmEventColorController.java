/*
 * Keeps a single stored color configuration by making every update reuse the id of the stored row,
 * if there is one. Reads take the first row of a named query. The update is synchronized, so two
 * callers cannot both find no row and both insert one.
 */
package com.selvevio.eventManager.repository.controller;

import com.selvevio.eventManager.repository.model.AlarmEventColorConfiguration;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Stores the one alarm/event color configuration (look and feel of the alarms events center).
 */
public class AlarmEventColorController {

	private static AlarmEventColorController controller = null;

	private final SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;

	private AlarmEventColorController() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	public static synchronized AlarmEventColorController getLookAndFeelConfigurationController() {
		if (controller == null) {
			controller = new AlarmEventColorController();
		}
		return controller;
	}

	/** @return the stored configuration, null while none is stored */
	public AlarmEventColorConfiguration getAlarmEventColorConfiguration() {
		EntityManager em = jpaEntityManagerFactory.getCommonEntityManager();
		List<AlarmEventColorConfiguration> found = em.createNamedQuery("getAlarmEventColorConfigurations", AlarmEventColorConfiguration.class)
				.setMaxResults(1).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	/** Stores the configuration in place of the stored one. */
	public synchronized AlarmEventColorConfiguration updateAlarmEventColorConfiguration(AlarmEventColorConfiguration configuration) {
		AlarmEventColorConfiguration stored = getAlarmEventColorConfiguration();
		if (stored != null) {
			// The caller's object takes the stored id, so the merge below overwrites that row
			// instead of adding a second one.
			configuration.setId(stored.getId());
		}
		EntityManager em = jpaEntityManagerFactory.getCommonEntityManager();
		em.getTransaction().begin();
		AlarmEventColorConfiguration result;
		try {
			// Without an id nothing is stored yet, so the configuration is inserted; otherwise
			// merge updates the row and returns the managed copy.
			if (configuration.getId() == null) {
				em.persist(configuration);
				result = configuration;
			} else {
				result = em.merge(configuration);
			}
			em.getTransaction().commit();
		} finally {
			// The transaction is still active here only when persist, merge or commit threw; after
			// the rollback the exception propagates.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
		return result;
	}
}
