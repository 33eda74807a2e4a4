/*
 * Reads and writes alarm categories through the shared entity manager of the smart office JPA
 * factory. Reads run named queries. Each write is synchronized on the singleton and runs in its
 * own transaction. A finally block rolls back any transaction that is still active, meaning one
 * whose commit was not reached because of an exception.
 */
package com.selvevio.eventManager.activeAlarms.controller;

import com.selvevio.eventManager.activeAlarms.model.AlarmCategory;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;

import java.util.List;

import javax.persistence.EntityManager;

/**
 * Stores the alarm categories in the server database.
 */
public class AlarmCategoryController {

	private static AlarmCategoryController alarmCategoryController = null;

	private final SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;

	private AlarmCategoryController() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	public static synchronized AlarmCategoryController getAlarmCategoryController() {
		if (alarmCategoryController == null) {
			alarmCategoryController = new AlarmCategoryController();
		}
		return alarmCategoryController;
	}

	public List<AlarmCategory> getAllAlarmCategories() {
		EntityManager em = jpaEntityManagerFactory.getCommonEntityManager();
		return em.createNamedQuery("getAlarmCategories", AlarmCategory.class).getResultList();
	}

	/** @return the category, null when none has the id */
	public AlarmCategory getAlarmCategory(Long id) {
		EntityManager em = jpaEntityManagerFactory.getCommonEntityManager();
		// A result list is used so that a missing id gives null instead of an exception.
		List<AlarmCategory> found = em.createNamedQuery("getAlarmCategory", AlarmCategory.class).setParameter("id", id).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized AlarmCategory addAlarmCategory(AlarmCategory category) {
		EntityManager em = jpaEntityManagerFactory.getCommonEntityManager();
		em.getTransaction().begin();
		try {
			em.persist(category);
			// Flushing forces the insert, so the database-generated id is set on the returned
			// category.
			em.flush();
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
		return category;
	}

	public synchronized AlarmCategory updateAlarmCategory(AlarmCategory category) {
		EntityManager em = jpaEntityManagerFactory.getCommonEntityManager();
		em.getTransaction().begin();
		try {
			// Callers should use the returned instance, which is the one the entity manager
			// manages.
			AlarmCategory merged = em.merge(category);
			em.getTransaction().commit();
			return merged;
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
	}

	public synchronized void removeAlarmCategory(AlarmCategory category) {
		if (category == null) {
			return;
		}
		EntityManager em = jpaEntityManagerFactory.getCommonEntityManager();
		em.getTransaction().begin();
		try {
			// remove accepts only a managed entity, so a detached category is merged first to get
			// its managed copy.
			em.remove(em.contains(category) ? category : em.merge(category));
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		}
	}
}
