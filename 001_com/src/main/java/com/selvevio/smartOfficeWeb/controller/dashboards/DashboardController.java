package com.selvevio.smartOfficeWeb.controller.dashboards;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.dashboards.Dashboard;
import com.selvevio.smartOfficeWeb.model.dashboards.DashboardCard;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import javax.persistence.EntityManager;

/**
 * Stores, loads and deletes the dashboards (with their cards and widgets) through the smart office
 * persistence unit, and seeds the predefined dashboards shipped in
 * resources/dashboards/predefinedDashboards.json.
 */
public class DashboardController {

	static final String PREDEFINED_DASHBOARDS = "/resources/dashboards/predefinedDashboards.json";

	private static DashboardController dashboardController = null;

	private final SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;

	private DashboardController() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	public static DashboardController getDashboardController() {
		if (dashboardController == null) {
			dashboardController = new DashboardController();
		}
		return dashboardController;
	}

	/**
	 * Links each card to the dashboard and each widget to its card, as JSON input leaves the
	 * owning sides of the relations unset.
	 */
	public void setParents(Dashboard dashboard) {
		if (dashboard.getCards() == null) {
			return;
		}
		for (DashboardCard card : dashboard.getCards()) {
			card.setParentDashboard(dashboard);
			if (card.getWidgets() != null) {
				card.getWidgets().forEach(widget -> widget.setParentCard(card));
			}
		}
	}

	public void newDashboard(Dashboard dashboard) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		inTransaction(entitymanager, () -> {
			// persist makes the passed dashboard itself managed, so its generated id is set on it.
			entitymanager.persist(dashboard);
			return dashboard;
		});
	}

	/**
	 * Returns the managed (stored) dashboard, with the ids of new cards and widgets set.
	 */
	public Dashboard updateDashboard(Dashboard dashboard) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		// merge returns a managed copy and leaves the argument detached, so callers must use the
		// returned object.
		return inTransaction(entitymanager, () -> entitymanager.merge(dashboard));
	}

	/**
	 * Null when the query fails.
	 */
	public List<Dashboard> getDashboards() {
		try {
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			return entitymanager.createQuery("SELECT d FROM Dashboard d ORDER BY d.id", Dashboard.class).getResultList();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Throws IllegalArgumentException for an unknown id.
	 */
	public void deleteDashboard(long dashboardId) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		// Looked up before the transaction, so an unknown id throws without a transaction being
		// started.
		Dashboard dashboard = entitymanager.find(Dashboard.class, dashboardId);
		if (dashboard == null) {
			throw new IllegalArgumentException("No dashboard with id " + dashboardId);
		}
		inTransaction(entitymanager, () -> {
			entitymanager.remove(dashboard);
			return dashboard;
		});
	}

	/**
	 * Runs the write and its flush in one transaction of the shared entity manager; when either or
	 * the commit fails, the transaction is rolled back so the manager stays usable.
	 */
	private static <T> T inTransaction(EntityManager entitymanager, Supplier<T> write) {
		entitymanager.getTransaction().begin();
		try {
			T result = write.get();
			// The flush is inside the try, so errors the database raises on writing lead to the
			// rollback below.
			entitymanager.flush();
			entitymanager.getTransaction().commit();
			return result;
		} catch (RuntimeException e) {
			// The transaction may no longer be active after a failed commit. Rolling back only
			// while it is active keeps the rollback from throwing and hiding e.
			if (entitymanager.getTransaction().isActive()) {
				entitymanager.getTransaction().rollback();
			}
			throw e;
		}
	}

	/**
	 * Stores each predefined dashboard of the file that is not stored yet, and replaces a stored
	 * one whose version differs from the file's.
	 */
	public void loadPredefinedDashboardsFromFile() {
		try (InputStream in = DashboardController.class.getResourceAsStream(PREDEFINED_DASHBOARDS)) {
			if (in == null) {
				NmpLogManager.getLogManager().debugLog(new IllegalStateException(PREDEFINED_DASHBOARDS + " not found"));
				return;
			}
			List<Dashboard> predefined = readDashboards(in);
			// If the query fails, stored is null and every predefined dashboard is stored as new.
			List<Dashboard> stored = getDashboards();
			for (Dashboard dashboard : predefined) {
				// Matched only among predefined dashboards by predefinedId, so user dashboards are
				// never replaced.
				Dashboard existing = stored == null ? null
						: stored.stream().filter(d -> d.isPredefined() && d.getPredefinedId() == dashboard.getPredefinedId())
								.findFirst().orElse(null);
				// Objects.equals treats two null versions as equal, so such a dashboard is kept.
				if (existing != null && Objects.equals(existing.getVersion(), dashboard.getVersion())) {
					continue;
				}
				if (existing != null) {
					// The old dashboard is deleted and the new one persisted, in two separate
					// transactions, rather than merged.
					deleteDashboard(existing.getId());
				}
				// Marked here, so the file need not mark it. setParents runs before persist so
				// cards and widgets are stored with their links.
				dashboard.setPredefined(true);
				setParents(dashboard);
				newDashboard(dashboard);
			}
		} catch (Exception e) {
			// Any failure is logged and ends the seeding. Dashboards stored before the failure
			// remain.
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	static List<Dashboard> readDashboards(InputStream in) throws java.io.IOException {
		// Unknown JSON properties are ignored, so the file may carry fields the model does not
		// have.
		ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return Arrays.asList(mapper.readValue(in, Dashboard[].class));
	}
}
