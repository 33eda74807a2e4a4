/*
 * Persists, updates and deletes density plot entities and their points through JPA, and reads
 * plots back with named queries. A single instance is created lazily by getDensityPlotsController
 * and draws on the common entity manager from the model's factory. Each write runs in its own
 * transaction and ends with rollbackIfActive. A failed persist, merge or remove therefore leaves
 * no open transaction, while the exception still reaches the caller.
 */
package com.selvevio.smartOfficeWeb.controller.densityPlots;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.densityPlots.DensityPlot;
import com.selvevio.smartOfficeWeb.model.densityPlots.DensityPlotPoint;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

public class DensityPlotsEntityController {

	private SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;
	private static DensityPlotsEntityController densityPlotsController = null;

	public DensityPlotsEntityController() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	/**
	 * Creates the instance on the first call; later calls return the same one.
	 */
	public static DensityPlotsEntityController getDensityPlotsController() {
		if (densityPlotsController == null) {
			densityPlotsController = new DensityPlotsEntityController();
		}
		return densityPlotsController;
	}

	public void addDensityPlotModel(DensityPlot heatmap) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		try {
			entitymanager.persist(heatmap);
			entitymanager.getTransaction().commit();
		} finally {
			rollbackIfActive(entitymanager);
		}
	}

	public void removeDensityPlotModel(DensityPlot ob) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		try {
			entitymanager.remove(ob);
			entitymanager.getTransaction().commit();
		} finally {
			rollbackIfActive(entitymanager);
		}
	}
	
	public void updateDensityPlotModel(DensityPlot ob) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		try {
			entitymanager.merge(ob);
			// Writes the merged state to the database before the commit.
			entitymanager.flush();
			entitymanager.getTransaction().commit();
		} finally {
			rollbackIfActive(entitymanager);
		}
	}

	public void deleteDensityPlotPointObject(DensityPlotPoint ob) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		try {
			entitymanager.remove(ob);
			entitymanager.getTransaction().commit();
		} finally {
			rollbackIfActive(entitymanager);
		}
	}

	/**
	 * After a successful commit the transaction is no longer active and nothing happens; a
	 * rollback occurs only when an exception skipped the commit.
	 */
	private static void rollbackIfActive(EntityManager entitymanager) {
		if (entitymanager.getTransaction().isActive()) {
			entitymanager.getTransaction().rollback();
		}
	}

	public List<DensityPlot> getAllDensityPlotModels() {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		List<DensityPlot> listObjects = entitymanager.createNamedQuery("getDensityPlotsObject", DensityPlot.class)
				.getResultList();
		return listObjects;
	}

	/**
	 * Id -1 and a missing row both give null; any other exception is logged and also gives null,
	 * so callers cannot tell these cases apart.
	 */
	public DensityPlot getDensityPlotModel(long id) {
		try {
			if(id == -1) {
				return null;
			}
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			DensityPlot c = entitymanager.createNamedQuery("getDensityPlotObject", DensityPlot.class).setParameter("id", id)
					.getSingleResult();	
			return c;
		} catch (NoResultException e) {
			return null;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}
	
}
