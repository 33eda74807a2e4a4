/*
 * One test gives ChartCreator a map from one event category to unsorted per-day amounts and reads
 * the line back out of the returned JSON. The other runs an EventsWorker on its own thread and
 * waits on the latch it was given.
 */
package com.selvevio.smartOfficeWeb.controller.chart.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.selvevio.client_server.server.restApi.controller.sbm.aec.ChartCategoryItemWrapper;
import com.selvevio.eventManager.repository.model.FiltersWrapper;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOfficeWeb.controller.chart.EventsChartsController;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class EventsChartTest {

	@Test
	void eventAmountsAreChartedInTimeOrder() {
		// The middle entry is the earliest and the first entry is the latest, so a chart that kept
		// the list's order would fail the checks.
		List<ChartHistoryModel> perDay = new ArrayList<>(List.of(
				new ChartHistoryModel(-1, "2024-03-02 00:00:00", 4),
				new ChartHistoryModel(-1, "2024-02-28 00:00:00", 7),
				new ChartHistoryModel(-1, "2024-03-01 00:00:00", 1)));
		ConcurrentHashMap<ChartCategoryItemWrapper, List<ChartHistoryModel>> data = new ConcurrentHashMap<>();
		// The category's label, Error, becomes the name of the chart line.
		data.put(new ChartCategoryItemWrapper("EVENT_SEVERITY", 48L, "Error", "#ff0000"), perDay);

		ArrayNode charts = new ChartCreator().createEventsCharts("Events", data, 1);

		// First chart, and the first line among its properties.
		JsonNode line = charts.get(0).get("chartProperties").get(0);
		assertEquals("Error", line.get("name").asText());
		JsonNode points = line.get("data");
		assertEquals("2024-02-28 00:00:00", points.get(0).get("x").asText());
		assertEquals(7, points.get(0).get("y").asDouble());
		// Index 2 holds the latest point, which came first in the input list.
		assertEquals("2024-03-02 00:00:00", points.get(2).get("x").asText());
	}

	@Test
	void aRoomWorkerThatFailsStillReleasesTheWaitingRequest() throws Exception {
		// A count of 1, for the single worker started below.
		CountDownLatch workersDone = new CountDownLatch(1);
		RoomNode room = new RoomNode();
		room.setId(7);
		// no data point classes chosen: reading the room's data points fails
		new Thread(EventsChartsController.getEventsChartsController().new EventsWorker(workersDone, new FiltersWrapper(),
				null, room, new ConcurrentHashMap<>(), new ConcurrentHashMap<>(), 0)).start();
		// await gives false after 10 seconds if the worker never counts down, so a failing worker
		// fails the test instead of hanging it.
		assertTrue(workersDone.await(10, TimeUnit.SECONDS));
	}
}
