/*
 * Reads the dashboards resource that ships with DashboardController, checks their predefined ids
 * and the widget classes of two of them, and turns one dashboard back into JSON to check its
 * second widget.
 */
package com.selvevio.smartOfficeWeb.controller.dashboards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.selvevio.smartOfficeWeb.model.dashboards.Dashboard;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetActivityList;
import com.selvevio.smartOfficeWeb.model.dashboards.widgets.WidgetTable;

import java.io.InputStream;
import java.util.List;

import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

class PredefinedDashboardsTest {

	@Test
	void shippedDashboardsReadIntoTheirWidgetTypesAndBackToJson() throws Exception {
		List<Dashboard> dashboards;
		// The try-with-resources closes the resource stream as soon as the dashboards are read.
		try (InputStream in = DashboardController.class.getResourceAsStream(DashboardController.PREDEFINED_DASHBOARDS)) {
			dashboards = DashboardController.readDashboards(in);
		}
		// the eco (1) and schedules (3) dashboards are the ones the dashboards socket treats apart
		assertEquals(List.of(1, 2, 3), dashboards.stream().map(Dashboard::getPredefinedId).toList());

		// Index 1 is the dashboard with predefined id 2, going by the order asserted above.
		Dashboard alarms = dashboards.get(1);
		WidgetTable table = assertInstanceOf(WidgetTable.class, alarms.getCards().get(0).getWidgets().get(0));
		assertEquals("ALARMS", table.getEntityName());
		assertInstanceOf(WidgetActivityList.class, dashboards.get(2).getCards().get(0).getWidgets().get(0));

		JsonObject json = alarms.getAsJsonObject();
		assertNotNull(json);
		// The first card's second widget: widget 0 is the ALARMS table read above, this one is a
		// table of EVENTS.
		JsonObject widget = json.getJsonArray("cards").getJsonObject(0).getJsonArray("widgets").getJsonObject(1);
		assertEquals("dd_wdg_table", widget.getString("widgetKey"));
		assertEquals("EVENTS", widget.getString("entityName"));
		// The widget's grid position, x = 6, must survive the round trip to JSON.
		assertEquals(6, widget.getJsonObject("gridData").getInt("x"));
	}
}
