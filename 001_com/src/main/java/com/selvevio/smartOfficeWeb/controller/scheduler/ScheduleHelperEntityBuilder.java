package com.selvevio.smartOfficeWeb.controller.scheduler;

import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleTask;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * Writes back the execution state of scheduled tasks from the scheduler's threads. It uses its own
 * (local) entity manager, closed after each write, so a task run never joins a transaction of the
 * request threads.
 */
public class ScheduleHelperEntityBuilder {

	private static ScheduleHelperEntityBuilder scheduleHelperEntityBuilder = null;

	private final SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;

	private ScheduleHelperEntityBuilder() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	/**
	 * Synchronized, so all scheduler threads get the one instance.
	 */
	public static synchronized ScheduleHelperEntityBuilder getScheduleEntityController() {
		if (scheduleHelperEntityBuilder == null) {
			scheduleHelperEntityBuilder = new ScheduleHelperEntityBuilder();
		}
		return scheduleHelperEntityBuilder;
	}

	/**
	 * Returns the stored task.
	 */
	public synchronized ScheduleTask updateScheduleTask(ScheduleTask task) {
		// A fresh manager per call, closed in finally even when the merge or commit throws.
		EntityManager entitymanager = jpaEntityManagerFactory.getLocalEntityManager();
		try {
			EntityTransaction transaction = entitymanager.getTransaction();
			transaction.begin();
			// The task passed in is not made managed. Only the returned copy reflects the stored
			// row, e.g. a generated id.
			ScheduleTask merged = entitymanager.merge(task);
			entitymanager.flush();
			transaction.commit();
			return merged;
		} finally {
			entitymanager.close();
		}
	}
}
