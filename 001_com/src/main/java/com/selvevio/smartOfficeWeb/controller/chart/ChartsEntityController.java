/*
 * Stores and loads chart groups, charts, global summary charts and chart data configs through JPA,
 * asking the factory fetched in the constructor for its common entity manager on every call. Reads
 * run named queries without a transaction. Writes begin the manager's transaction, or join an
 * active one the caller passes in, and hand the persist, merge or remove to commitOrRollback,
 * which commits or rolls back and rethrows. Single lookups return null for the id -1 and for
 * failed queries.
 */
package com.selvevio.smartOfficeWeb.controller.chart;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.chart.Chart;
import com.selvevio.smartOfficeWeb.model.chart.ChartDataConfig;
import com.selvevio.smartOfficeWeb.model.chart.ChartGroup;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;

public class ChartsEntityController
{
	private SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;
	/**
	 * Holds the instance handed out by getChartsController; the public constructor can still
	 * create further instances, each fetching the factory itself.
	 */
	private static ChartsEntityController chartsController = null;
	
	public ChartsEntityController()
	{
		
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static ChartsEntityController getChartsController()
	{
		if (chartsController == null) 
		{
			chartsController = new ChartsEntityController();
		}
		return chartsController;
	}
	
	/**
	 * Lets callers begin this transaction themselves and pass it to updateChartModel,
	 * updateGlobalSummaryChartModel or deleteChartDataConfigObject, so those methods join it.
	 */
	public EntityTransaction getEntityTransaction()
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		return entitymanager.getTransaction();
	}
	
	public void addChartGroup(ChartGroup chart)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		// Begin must come before commitOrRollback, which commits; under JPA, begin on an already
		// active resource-local transaction throws IllegalStateException.
		entitymanager.getTransaction().begin();
		commitOrRollback(entitymanager.getTransaction(), () -> entitymanager.persist(chart));
	}
	
	public void removeChartGroup(ChartGroup chartGroup)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		// Remove needs a managed entity; a detached instance makes JPA throw
		// IllegalArgumentException, which commitOrRollback answers with a rollback and then
		// rethrows.
		commitOrRollback(entitymanager.getTransaction(), () -> entitymanager.remove(chartGroup));
	}
	
	public List<ChartGroup>  getAllChartGroups()
	{
		List<ChartGroup> listObjects;
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		// Runs outside any transaction and returns an empty list when no group matches.
		listObjects = entitymanager.createNamedQuery("getChartGroups",ChartGroup.class).getResultList();
		return listObjects;
	}
	public void updateChartGroup(ChartGroup chartGroup)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		EntityTransaction entityTransaction = entitymanager.getTransaction();                                                   
		entityTransaction.begin();
		commitOrRollback(entityTransaction, () -> {
			entitymanager.merge(chartGroup);
			// Flushing inside the lambda sends the merged state to the database before commit, so
			// a database error surfaces within commitOrRollback's try and rolls back.
			entitymanager.flush();
		});
		

	}
	
    public ChartGroup getChartGroup(long id)
    {
		try 
		{
			// The id -1 stands for no group and returns null without a query; any exception,
			// including no match or several matches, is logged and also yields null, so callers
			// cannot tell a missing group from a failure.
			if (id == -1 ) return null;
			
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		    ChartGroup cg = entitymanager.createNamedQuery("getChartGroup", ChartGroup.class)
				 .setParameter("id", id).getSingleResult();
			
			return cg;
		}
		catch (Exception e) 
		{
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
    }
	
	
	public void addChartModel(Chart chart)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		commitOrRollback(entitymanager.getTransaction(), () -> entitymanager.persist(chart));
	}
	
	public void removeChartModel(Chart chart)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		commitOrRollback(entitymanager.getTransaction(), () -> entitymanager.remove(chart));
	}
	public void updateChartModel(Chart chart,EntityTransaction tx)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		// use the caller's transaction if given, otherwise the manager's own
		EntityTransaction entityTransaction = tx == null ? entitymanager.getTransaction() : tx;        
		// Begins only when inactive, so a transaction the caller already began is joined; either
		// way commitOrRollback commits it, ending the caller's transaction, and later work needs a
		// fresh begin.
		if (!entityTransaction.isActive()) 
		{
			entityTransaction.begin();
		}
		commitOrRollback(entityTransaction, () -> {
			entitymanager.merge(chart);
			entitymanager.flush();
		});
		

	}
	
	public void deleteChartDataConfigObject(ChartDataConfig chartDataConfig,EntityTransaction tx)
	{
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		   
			EntityTransaction entityTransaction = tx == null ? entitymanager.getTransaction() : tx;        
			if (!entityTransaction.isActive()) 
			{
				entityTransaction.begin();
			}
			// Same join-or-begin rule as updateChartModel, with the removal committed at once.
			commitOrRollback(entityTransaction, () -> entitymanager.remove(chartDataConfig));

	}
	
	public List<Chart>  getAllChartModels()
	{
		List<Chart> listObjects;
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		listObjects = entitymanager.createNamedQuery("getChartsObject",Chart.class).getResultList();
		return listObjects;
	}
	
    public Chart getChartModel(long chartID)
    {
		try 
		{
			if (chartID == -1) return null;
			
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		    Chart c = entitymanager.createNamedQuery("getChartObject", Chart.class)
				 .setParameter("id", chartID).getSingleResult();
					
			return c;
		}
		catch (NoResultException e) 
		{
			return null;
		}
		catch (Exception e) 
		{
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
    }
	
	public void addGlobalSummaryChartModel(GlobalSummaryChart chart)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		// Persist makes the new summary chart managed; any generated id is assigned at flush or
		// commit.
		commitOrRollback(entitymanager.getTransaction(), () -> entitymanager.persist(chart));
	}
	
	public void removeGlobalSummaryChartModel(GlobalSummaryChart globalSummaryChart)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		commitOrRollback(entitymanager.getTransaction(), () -> entitymanager.remove(globalSummaryChart));
	}
	
	public void updateGlobalSummaryChartModel(GlobalSummaryChart globalSummaryChart,EntityTransaction tx)
	{
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		EntityTransaction entityTransaction = tx == null ? entitymanager.getTransaction() : tx;        
		if (!entityTransaction.isActive()) 
		{
			entityTransaction.begin();
		}
		commitOrRollback(entityTransaction, () -> {
			entitymanager.merge(globalSummaryChart);
			entitymanager.flush();
		});
	}
	
	
	public List<GlobalSummaryChart>  getAllGlobalSummaryChartModels()
	{
		List<GlobalSummaryChart> listObjects;
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		// Returns an empty list when the named query matches no summary chart.
		listObjects = entitymanager.createNamedQuery("getGlobalSummaryChartsObject",GlobalSummaryChart.class).getResultList();
		return listObjects;
	}
	
    public GlobalSummaryChart getGlobalSummaryChartModel(long globalSummaryChartID)
    {
		try 
		{
			// As in getChartGroup, -1 returns null without a query and every failure, including no
			// match, is logged and yields null.
			if (globalSummaryChartID == -1) return null;
			
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		    GlobalSummaryChart c = entitymanager.createNamedQuery("getGlobalSummaryChartObject", GlobalSummaryChart.class)
				 .setParameter("id", globalSummaryChartID).getSingleResult();
					
			return c;
		}
		catch (Exception e) 
		{
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
    }

	/**
	 * Runs the write in the transaction begun by the caller and commits it; when the write or the
	 * commit fails, the transaction is rolled back so the shared entity manager stays usable.
	 */
	private static void commitOrRollback(EntityTransaction transaction, Runnable write)
	{
		try
		{
			write.run();
			transaction.commit();
		}
		catch (RuntimeException e)
		{
			// Rolls back only while active, because a failed commit can leave the transaction
			// already ended, and rollback on an inactive transaction would throw
			// IllegalStateException and hide the original error.
			if (transaction.isActive()) transaction.rollback();
			// Rethrows the original exception so the calling add, remove or update method fails
			// instead of returning as if the write succeeded.
			throw e;
		}
	}
}
