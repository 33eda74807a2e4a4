/*
 * Runs paged, filtered JPA criteria queries for two chart entity types, taking filters, paging and
 * sort settings from a parameter object. Each method gets an EntityManager from the shared
 * SmartOfficeModelJpaEntityManagerFactory and gathers predicates only for the filters that are
 * set. It then fetches one page of rows, and runs a count query with the same predicates to get
 * the total number of matches. The page and the total are wrapped in a result model. Any exception
 * along the way makes the method return null, so callers must handle a null result.
 */
package com.selvevio.smartOfficeWeb.controller.chart;

import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.chart.Chart;
import com.selvevio.smartOfficeWeb.model.chart.CustomChartFilterModel;
import com.selvevio.smartOfficeWeb.model.chart.CustomChartFilterParams;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalChartFilterModel;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChartFilterParams;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class ChartsController {
	/**
	 * Filters Chart rows by chart ID, group ID, name substring and chart type, then sorts and
	 * pages them.
	 */
	public CustomChartFilterModel findFilteredCustomCharts(CustomChartFilterParams cfp) {
		try {
			SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory
					.getSmartTopologyEntityManagerFactory();
			// Pages are numbered from 1. For example, page 3 with 10 rows gives offset (3-1)*10 =
			// 20, which skips the first 20 matches.
			int firstResult = (cfp.getPage() - 1) * cfp.getRows();
			EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
			CriteriaBuilder cb = entityManager.getCriteriaBuilder();
			CriteriaQuery<Chart> cq = cb.createQuery(Chart.class);
			Root<Chart> root = cq.from(Chart.class);
			List<Predicate> predicates = new ArrayList<>();

			// -1 means no filter. An in() with a single value works as an equality test.
			long customChartID = cfp.getCustomChartID();
			if (customChartID != -1) {
				Path<Integer> pathGroup = root.get("chartID");
				Predicate chartPredicate = pathGroup.in(customChartID);
				predicates.add(chartPredicate);
			}

			// Despite its name, this variable holds the group ID and filters the groupID column.
			long chartID = cfp.getGroupID();
			if (chartID != -1) {
				Path<Integer> pathGroup = root.get("groupID");
				Predicate chartPredicate = pathGroup.in(chartID);
				predicates.add(chartPredicate);
			}

			String searchingText = cfp.getSearch();
			// Matching is a case-insensitive substring test: both sides are upper-cased and the
			// text is wrapped in %, so "temp" becomes "%TEMP%".
			if (searchingText != null && !searchingText.equals("")) {
				Path<String> pathName = root.<String>get("name");
				predicates.add(
						cb.like(cb.upper(pathName), new StringBuilder("%").append(searchingText.toUpperCase()).append("%").toString()));
			}

			String chartType = cfp.getChartType();

			// A null, empty or "All" chart type leaves the results unfiltered by type.
			if (chartType != null && !chartType.equals("") && !chartType.equals("All")) {
				Path<String> pathChartType = root.get("chartType");
				Predicate chartPredicate = pathChartType.in(chartType);
				predicates.add(chartPredicate);
			}
			
			// Expects "column,DIRECTION", for example "name,DESCENDING". A value that does not
			// split into exactly two parts leaves the result unsorted.
			String sortBy = cfp.getSort();
			String sortColumnName = "";
			String sortDirection = "";
			if (sortBy != null) {
				String[] sortValues = sortBy.split(",");
				if (sortValues.length == 2) {
					sortColumnName = sortValues[0];
					sortDirection = sortValues[1];
				}
			}
			List<Order> orderList = new ArrayList<Order>();
			// A direction other than ASCENDING or DESCENDING adds no ordering. A column name that
			// is not an attribute makes root.get throw, and the method then returns null.
			if (!sortColumnName.equals("")) {
				Path<Object> sortByColumn = root.get(sortColumnName);
				if (sortDirection.equals("ASCENDING")) {
					orderList.add(cb.asc(sortByColumn));
				} else if (sortDirection.equals("DESCENDING")) {
					orderList.add(cb.desc(sortByColumn));
				}
			}

			cq.select(root);
			// With no predicates, the empty array places no restriction, so all rows qualify.
			cq.where(predicates.toArray(new Predicate[0]));
			cq.orderBy(orderList);
			TypedQuery<Chart> typedQuery = entityManager.createQuery(cq);
			typedQuery.setFirstResult(firstResult);
			typedQuery.setMaxResults(cfp.getRows());
			List<Chart> charts = typedQuery.getResultList();

			// Reuses the same predicates and root, but without an offset or limit. The result is
			// the total number of matching rows, not just the size of this page.
			CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
			countQuery.where(predicates.toArray(new Predicate[0]));
			countQuery.select(cb.count(root));
			long filteredAmount = entityManager.createQuery(countQuery).getSingleResult();
			return new CustomChartFilterModel(filteredAmount, charts);
		} catch(Exception e) {
			return null;
		}		
		
	}	
	
	/**
	 * Follows the same steps as findFilteredCustomCharts. The filters here are the global summary
	 * chart ID, the pallet data ID, the chart class and a name substring; there is no chart type
	 * filter.
	 */
	public GlobalChartFilterModel findFilteredGlobalSummaryCharts(GlobalSummaryChartFilterParams cfp) {
		try {
			SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory
					.getSmartTopologyEntityManagerFactory();
			int firstResult = (cfp.getPage() - 1) * cfp.getRows();
			EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
			CriteriaBuilder cb = entityManager.getCriteriaBuilder();
			CriteriaQuery<GlobalSummaryChart> cq = cb.createQuery(GlobalSummaryChart.class);
			Root<GlobalSummaryChart> root = cq.from(GlobalSummaryChart.class);
			List<Predicate> predicates = new ArrayList<>();

			long globalChartID = cfp.getGlobalSummaryChartID();
			if (globalChartID != -1) {
				Path<Integer> pathGroup = root.get("globalSummaryChartID");
				Predicate chartPredicate = pathGroup.in(globalChartID);
				predicates.add(chartPredicate);
			}

			// -1 means no filter. Otherwise the pallettDataId column must equal the value.
			int pallettDataId = cfp.getPalletDataId();
			if (pallettDataId != -1) {
				Path<Integer> pathGroup = root.get("pallettDataId");
				Predicate chartPredicate = cb.equal(pathGroup, pallettDataId);
				predicates.add(chartPredicate);
			}
			
			// The chart class must match exactly, ignoring case. The name search below matches any
			// substring.
			String chartClass = cfp.getChartClass();
			if (chartClass != null && !chartClass.equals("")) {
				Path<String> pathName = root.<String>get("chartClass");
				Predicate chartPredicate = cb.equal(cb.upper(pathName), chartClass.toUpperCase());
				predicates.add(chartPredicate);
			}

			String searchingText = cfp.getSearch();
			if (searchingText != null && !searchingText.equals("")) {
				Path<String> pathName = root.<String>get("name");
				predicates.add(
						cb.like(cb.upper(pathName), new StringBuilder("%").append(searchingText.toUpperCase()).append("%").toString()));
			}

			// Sort parsing works as in findFilteredCustomCharts: "column,ASCENDING" or
			// "column,DESCENDING", otherwise the rows are unsorted.
			String sortBy = cfp.getSort();
			String sortColumnName = "";
			String sortDirection = "";
			if (sortBy != null) {
				String[] sortValues = sortBy.split(",");
				if (sortValues.length == 2) {
					sortColumnName = sortValues[0];
					sortDirection = sortValues[1];
				}
			}
			List<Order> orderList = new ArrayList<Order>();
			if (!sortColumnName.equals("")) {
				Path<Object> sortByColumn = root.get(sortColumnName);
				if (sortDirection.equals("ASCENDING")) {
					orderList.add(cb.asc(sortByColumn));
				} else if (sortDirection.equals("DESCENDING")) {
					orderList.add(cb.desc(sortByColumn));
				}
			}

			cq.select(root);
			cq.where(predicates.toArray(new Predicate[0]));
			cq.orderBy(orderList);
			TypedQuery<GlobalSummaryChart> typedQuery = entityManager.createQuery(cq);
			typedQuery.setFirstResult(firstResult);
			typedQuery.setMaxResults(cfp.getRows());
			List<GlobalSummaryChart> charts = typedQuery.getResultList();

			// Counts all rows that match the filters, ignoring paging, so the caller can work out
			// how many pages there are.
			CriteriaQuery<Long> countQuery = cb.createQuery(Long.class);
			countQuery.where(predicates.toArray(new Predicate[0]));
			countQuery.select(cb.count(root));
			long filteredAmount = entityManager.createQuery(countQuery).getSingleResult();
			return new GlobalChartFilterModel(filteredAmount, charts);
		} catch(Exception e) {
			return null;
		}		
		
	}
}
