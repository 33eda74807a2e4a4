/*
 * Keeps the navigation items in the smart topology persistence unit. It lists, finds, adds, edits
 * and deletes them through the common entity manager, each write in its own begin, flush and
 * commit. Predefined items come from the constants of three view-name enums, tagged "NMP", "SBM"
 * and "SERVER". loadAndStorePredefinedViews stores the whole set. checkForChangesInPredefinedViews
 * stores only the views that have no stored predefined item with the same title and app name.
 */
package com.selvevio.smartOfficeWeb.controller.navigation;

import com.selvevio.client_server.server.gui.NMPUIViewsNames;
import com.selvevio.client_server.server.gui.SBMUIViewsNames;
import com.selvevio.client_server.server.gui.ServerUIViewsNames;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.navigation.NavigationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

/**
 * Stores the navigation items and seeds the predefined ones: one per view name of the NMP, SBM
 * and server applications.
 */
public class NavigationItemsController {

	/** The fields findByYourField may search by. */
	private static final List<String> SEARCH_FIELDS = Arrays.asList("id", "title", "appName");

	/**
	 * Single instance, created on the first getNaviItemsController call and reused afterwards.
	 */
	private static NavigationItemsController naviItemsController = null;

	private final SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;

	private NavigationItemsController() {
		// Every method uses this factory's common entity manager, so all share one persistence
		// context and its transaction.
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	public static NavigationItemsController getNaviItemsController() {
		if (naviItemsController == null) {
			naviItemsController = new NavigationItemsController();
		}
		return naviItemsController;
	}

	/** The views of the applications, as new (unsaved) predefined items. */
	static List<NavigationItem> getPredefinedViews() {
		// Items come enum by enum in declaration order: NMP views first, then SBM, then server
		// views.
		List<NavigationItem> items = new ArrayList<>();
		for (NMPUIViewsNames view : NMPUIViewsNames.values()) {
			items.add(new NavigationItem(view.name(), "NMP"));
		}
		for (SBMUIViewsNames view : SBMUIViewsNames.values()) {
			items.add(new NavigationItem(view.name(), "SBM"));
		}
		for (ServerUIViewsNames view : ServerUIViewsNames.values()) {
			items.add(new NavigationItem(view.name(), "SERVER"));
		}
		return items;
	}

	/** Null when the query fails. */
	public List<NavigationItem> getNavigationItems() {
		try {
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			return entitymanager.createQuery("SELECT n FROM NavigationItem n ORDER BY n.id", NavigationItem.class)
					.getResultList();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// Callers must handle null; checkForChangesInPredefinedViews treats it as nothing to
			// do.
			return null;
		}
	}

	public NavigationItem getNavigationItemById(int id) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		return entitymanager.find(NavigationItem.class, id);
	}

	/**
	 * The first item whose field (id, title or appName) equals the value; null when none does or
	 * the field is not one of those.
	 */
	public NavigationItem findByYourField(Object value, String field) {
		// The field name is joined into the query text, so only the three names in SEARCH_FIELDS
		// get through; any other name returns null before a query is built.
		if (!SEARCH_FIELDS.contains(field)) {
			return null;
		}
		try {
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			List<NavigationItem> found = entitymanager
					.createQuery("SELECT n FROM NavigationItem n WHERE n." + field + " = :value ORDER BY n.id", NavigationItem.class)
					.setParameter("value", value).getResultList();
			// Title or appName may match several items; the one with the lowest id is returned.
			return found.isEmpty() ? null : found.get(0);
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	public void addNavigationItem(NavigationItem item) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		entitymanager.persist(item);
		entitymanager.flush();
		entitymanager.getTransaction().commit();
	}

	public NavigationItem editNavigationItem(NavigationItem item) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		// The managed copy is returned; the passed item stays detached, so later changes must go
		// to the returned one.
		NavigationItem merged = entitymanager.merge(item);
		entitymanager.flush();
		entitymanager.getTransaction().commit();
		return merged;
	}

	public void deleteNavigationItem(long itemId) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		NavigationItem item = entitymanager.find(NavigationItem.class, (int) itemId);
		// An unknown id throws before any transaction is begun.
		if (item == null) {
			throw new IllegalArgumentException("No navigation item with id " + itemId);
		}
		entitymanager.getTransaction().begin();
		entitymanager.remove(item);
		entitymanager.flush();
		entitymanager.getTransaction().commit();
	}

	/** Stores the predefined views and returns them, saved. */
	public List<NavigationItem> loadAndStorePredefinedViews() {
		// Persists every predefined view without looking at stored items;
		// checkForChangesInPredefinedViews is the variant that skips views already present.
		List<NavigationItem> items = getPredefinedViews();
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		items.forEach(entitymanager::persist);
		entitymanager.flush();
		entitymanager.getTransaction().commit();
		return items;
	}

	/** Stores the predefined views that a newer release added and the store lacks. */
	public void checkForChangesInPredefinedViews() {
		List<NavigationItem> stored = getNavigationItems();
		// A failed query stores nothing, rather than treating every view as missing.
		if (stored == null) {
			return;
		}
		List<NavigationItem> missing = new ArrayList<>();
		for (NavigationItem view : getPredefinedViews()) {
			// A view counts as present only when a stored item is predefined and has the same
			// title and app name; a user item with the same title does not count.
			boolean present = stored.stream().anyMatch(item -> item.isPredefined()
					&& view.getTitle().equals(item.getTitle()) && view.getAppName().equals(item.getAppName()));
			if (!present) {
				missing.add(view);
			}
		}
		// All missing views are stored in one transaction, and none is begun when nothing is
		// missing.
		if (!missing.isEmpty()) {
			EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
			entitymanager.getTransaction().begin();
			missing.forEach(entitymanager::persist);
			entitymanager.flush();
			entitymanager.getTransaction().commit();
		}
	}
}
