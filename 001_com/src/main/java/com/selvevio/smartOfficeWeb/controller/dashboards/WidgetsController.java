package com.selvevio.smartOfficeWeb.controller.dashboards;

import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.dashboards.Widget;

import javax.persistence.EntityManager;

/**
 * Saves a single widget of a stored dashboard card.
 */
public class WidgetsController {

	private static WidgetsController widgetsController = null;

	private final SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;

	private WidgetsController() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	public static WidgetsController getWidgetsController() {
		if (widgetsController == null) {
			widgetsController = new WidgetsController();
		}
		return widgetsController;
	}

	/**
	 * The widget from JSON carries no card, so it keeps the card of its stored version. Returns the
	 * managed widget.
	 */
	public Widget updateWidget(Widget widget) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		// Merged with a null card, the widget would lose its card, so the stored card is put back.
		// An unknown id leaves the card null.
		if (widget.getParentCard() == null) {
			Widget stored = entitymanager.find(Widget.class, widget.getId());
			if (stored != null) {
				widget.setParentCard(stored.getParentCard());
			}
		}
		entitymanager.getTransaction().begin();
		// merge returns the managed copy. The argument stays detached.
		Widget merged = entitymanager.merge(widget);
		entitymanager.flush();
		entitymanager.getTransaction().commit();
		return merged;
	}
}
