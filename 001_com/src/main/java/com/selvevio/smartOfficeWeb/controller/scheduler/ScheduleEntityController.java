package com.selvevio.smartOfficeWeb.controller.scheduler;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.scheduler.ScheduleTask;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

/**
 * Reads the scheduled tasks through the smart office persistence unit's common entity manager.
 */
public class ScheduleEntityController {

	/**
	 * Created on first call to getScheduleEntityController.
	 */
	private static ScheduleEntityController scheduleEntityController = null;

	private final SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;

	private ScheduleEntityController() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	public static ScheduleEntityController getScheduleEntityController() {
		if (scheduleEntityController == null) {
			scheduleEntityController = new ScheduleEntityController();
		}
		return scheduleEntityController;
	}

	/**
	 * The tasks of the user with the login, or all tasks when the login is null; in id order.
	 */
	public List<ScheduleTask> getAllScheduleTasks(String userName) {
		// The shared common entity manager, which is not closed here.
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		TypedQuery<ScheduleTask> query;
		// With a null login the query has no user filter.
		if (userName == null) {
			query = entitymanager.createQuery("SELECT t FROM ScheduleTask t ORDER BY t.scheduleTaskID", ScheduleTask.class);
		} else {
			// The login is bound as a parameter, not joined into the query text.
			query = entitymanager.createQuery("SELECT t FROM ScheduleTask t WHERE t.userName = :userName ORDER BY t.scheduleTaskID",
					ScheduleTask.class).setParameter("userName", userName);
		}
		return query.getResultList();
	}

	/**
	 * Null when no task has the id or it can't be read.
	 */
	public ScheduleTask getScheduleTask(long scheduleTaskID) {
		try {
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			// find returns null when no row has the id. Any other failure is logged and also gives
			// null.
			return entitymanager.find(ScheduleTask.class, scheduleTaskID);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}
}
