/*
 * Starts one server database for the whole class, initializes the building model and then the
 * event manager, and checks the events table through the server's own entry points. Events are
 * raised through EventManager, read back through EventsController.getFilteredEvents, acknowledged
 * through RemoteEventManagerBean and exported through AlarmEventsCenter. All tests share one
 * database, so each test uses its own device address or compares a counter with the value it read
 * before acting. The event manager's recipients are unregistered before the database is stopped.
 */
package com.selvevio.eventManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.applicationLogic.controller.UsersController;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.beans.RemoteEventManagerBean;
import com.selvevio.client_server.server.restApi.controller.sbm.aec.AlarmEventsCenter;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.client_server.server.launcher.TestServerDatabase;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.eventManager.repository.model.Events;
import com.selvevio.interfaces.AccumulatedDbLogSource;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;

/**
 * On the server a device's event goes into the events table, where the events list (web) and the error counter
 * (NMP Clients) show it unacknowledged until a client acknowledges it; the events list can delete what it shows.
 */
class EventStoreAndAcknowledgeTest {

	@TempDir
	static Path serverFolder;

	private static DerbyDb db;

	@BeforeAll
	static void startServerDatabaseAndEventManager() throws Exception {
		db = TestServerDatabase.start(serverFolder);
		// as the server starts: the building model creates the events table, then the event manager its recipients
		assertTrue(SmartOfficeModelController.getSmartOfficeModelController().init());
		EventManager.getEventManager().initEventManager();
	}

	@AfterAll
	static void stopServerDatabase() {
		// Teardown runs in reverse of startup: the recipients go first, then the database.
		EventManager.getEventManager().unregisterAllRecipients();
		db.stopNmpServerDatabase();
	}

	/**
	 * Lists DEVICE-source events from the last 60 seconds up to now for one device address. An
	 * acknowledged array of {0} selects open events and {1} acknowledged ones, as the first test
	 * shows; fetchTarget chooses between listing and deleting, and userId -1 is passed where no
	 * user is involved.
	 */
	private static List<Events> deviceEvents(String deviceAddress, Integer[] acknowledged, int fetchTarget, int userId) {
		EventsController events = EventsController.getEventsController();
		return events.getFilteredEvents(new Date(System.currentTimeMillis() - 60000), new Date(), "", "", null, null,
				new Integer[] { EventsConfig.Source.DEVICE.getId() }, acknowledged, deviceAddress, 0, 20, fetchTarget,
				null, 0, userId, null, 0, null, null).getFilteredEvents();
	}

	@Test
	void aDeviceErrorIsListedAndCountedUntilAClientAcknowledgesIt() {
		EventManager em = EventManager.getEventManager();
		RemoteEventManagerBean remote = new RemoteEventManagerBean();
		// The counter is read before the event is raised because other tests in the class may
		// already have raised errors.
		long errorsBefore = remote.getEventCounters("").get(EventRecipient_Database.ERROR_COUNTER);

		em.deviceEvent("192.0.2.7", EventsConfig.TYPE_DEVICE_ACCESS_ERROR, "device not reachable", true);

		// The counter must rise by exactly one for the single event.
		assertEquals(errorsBefore + 1, remote.getEventCounters("").get(EventRecipient_Database.ERROR_COUNTER));
		int fetch = EventsController.getEventsController().FETCH_EVENTS;
		List<Events> open = deviceEvents("192.0.2.7", new Integer[] { 0 }, fetch, -1);
		assertEquals(1, open.size());
		Events stored = open.get(0);
		assertEquals("device not reachable", stored.getEVENT_MESSAGE());
		assertEquals(EventsConfig.Severity.ERROR.getId(), stored.getEVENT_SEVERITY());
		assertEquals(EventsConfig.TYPE_DEVICE_ACCESS_ERROR, stored.getEVENT_TYPE());

		// Acknowledging by event id returns the error counter to its earlier value and moves the
		// event from the {0} list to the {1} list, where it carries the acknowledging name and a
		// time.
		remote.ackEvents(new Long[] { stored.getEVENT_ID() }, "Jane Doe");

		assertEquals(errorsBefore, remote.getEventCounters("").get(EventRecipient_Database.ERROR_COUNTER));
		assertEquals(0, deviceEvents("192.0.2.7", new Integer[] { 0 }, fetch, -1).size());
		Events acknowledged = deviceEvents("192.0.2.7", new Integer[] { 1 }, fetch, -1).get(0);
		assertEquals(stored.getEVENT_ID(), acknowledged.getEVENT_ID());
		assertEquals("Jane Doe", acknowledged.getEVENT_ACK_USER_ID());
		assertNotNull(acknowledged.getEVENT_ACK_TIME());
	}

	@Test
	void deletingTheListedEventsRemovesThemInTheUsersName() {
		// The user's name and surname set here form the text the deletion record is looked up by
		// further below.
		Users user = new Users();
		user.setLogin("jdoe");
		user.setName("Jane");
		user.setSurname("Doe");
		UsersController.addUser(user, null);
		EventManager.getEventManager().deviceEvent("192.0.2.8", EventsConfig.TYPE_DEVICE_STATUS_ERROR, "fan failed", true);
		EventsController events = EventsController.getEventsController();
		assertEquals(1, deviceEvents("192.0.2.8", null, events.FETCH_EVENTS, user.getId()).size());

		// Fetching with FETCH_EVENTS_FOR_DELETE returns no rows and removes the listed events; the
		// next listing confirms that nothing is left.
		assertEquals(0, deviceEvents("192.0.2.8", null, events.FETCH_EVENTS_FOR_DELETE, user.getId()).size());

		assertEquals(0, deviceEvents("192.0.2.8", null, events.FETCH_EVENTS, user.getId()).size());
		// The deletion is logged as a SYSTEM-source event, found by passing the user's full name
		// in the device address argument.
		List<Events> record = events.getFilteredEvents(new Date(System.currentTimeMillis() - 60000), new Date(), "", "",
				null, null, new Integer[] { EventsConfig.Source.SYSTEM.getId() }, null, "Jane Doe", 0, 20,
				events.FETCH_EVENTS, null, 0, user.getId(), null, 0, null, null).getFilteredEvents();
		// The message carries the number of removed events, here 1.
		assertEquals("User removed 1 events from database", record.get(0).getEVENT_MESSAGE());
	}

	@Test
	void anAcknowledgedRepeatingDeviceErrorIsCountedAgainWhenItRepeats() {
		EventManager em = EventManager.getEventManager();
		RemoteEventManagerBean remote = new RemoteEventManagerBean();
		// A one-element array lets the anonymous source store the message id the event manager
		// assigns; -1 stands before the first event.
		long[] messageId = { -1 };
		// Taken once, so the source reports the same initial timestamp on every call.
		long since = System.currentTimeMillis();
		AccumulatedDbLogSource device = new AccumulatedDbLogSource() {
			public long getAccumulatedMessageId() { return messageId[0]; }
			public void setAccumulatedMessageId(long id) { messageId[0] = id; }
			public long getInitialAccumulatedMessageTimestamp() { return since; }
		};
		int type = EventsConfig.TYPE_DEVICE_RESPONSE_ERROR;
		long criticalBefore = remote.getEventCounters("").get(EventRecipient_Database.CRITICAL_AND_HIGHER_COUNTER);

		// The first raise adds one to the critical counter and stores the event's id in
		// messageId[0], which the acknowledgement then uses.
		em.event_dbAccumulated(device, EventsConfig.Source.DEVICE, "127.0.0.1", type, em.getEventConfiguration(type), "no response");
		assertEquals(criticalBefore + 1, remote.getEventCounters("").get(EventRecipient_Database.CRITICAL_AND_HIGHER_COUNTER));
		remote.ackEvents(new Long[] { messageId[0] }, "Jane Doe");
		assertEquals(criticalBefore, remote.getEventCounters("").get(EventRecipient_Database.CRITICAL_AND_HIGHER_COUNTER));

		// The same accumulated source repeats its error after the acknowledgement.
		em.event_dbAccumulated(device, EventsConfig.Source.DEVICE, "127.0.0.1", type, em.getEventConfiguration(type), "no response");

		// Exactly one open event is listed for the address, and the critical counter has risen by
		// one again.
		assertEquals(1, deviceEvents("127.0.0.1", new Integer[] { 0 }, EventsController.getEventsController().FETCH_EVENTS, -1).size());
		assertEquals(criticalBefore + 1, remote.getEventCounters("").get(EventRecipient_Database.CRITICAL_AND_HIGHER_COUNTER));
	}

	/**
	 * The web's export of the events list writes the events of the chosen types only, with both
	 * acknowledge states ticked and with a search text.
	 */
	@Test
	void theEventsExportHoldsOnlyTheChosenEventTypes() throws Exception {
		EventManager em = EventManager.getEventManager();
		// Two events for one address with different types; only the access error type is chosen
		// for the export.
		em.deviceEvent("192.0.2.9", EventsConfig.TYPE_DEVICE_ACCESS_ERROR, "switch 9 not reachable", true);
		em.deviceEvent("192.0.2.9", EventsConfig.TYPE_DEVICE_STATUS_ERROR, "switch 9 fan failed", true);

		// Both the empty search and "switch 9" match both messages, so only the type filter can
		// keep the fan message out.
		for (String search : new String[] { "", "switch 9" }) {
			String text = exportedEvents(search, EventsConfig.TYPE_DEVICE_ACCESS_ERROR);
			assertTrue(text.contains("switch 9 not reachable"), text);
			assertFalse(text.contains("switch 9 fan failed"), text);
		}
	}

	private static String exportedEvents(String search, int type) throws Exception {
		// The end of the range is one minute ahead, so events raised just before the export fall
		// inside it.
		Calendar inAMinute = Calendar.getInstance();
		inAMinute.add(Calendar.MINUTE, 1);
		// List.of(0, 1) ticks both acknowledge states, and the Integer array holds the one event
		// type chosen for the export.
		ResponseEntity<Resource> csv = new AlarmEventsCenter().getEventsCSVFile(null, null, inAMinute, 1, 20, search, "",
				new Long[0], new ArrayList<>(), new ArrayList<>(), new ArrayList<>(List.of(0, 1)),
				new ArrayList<>(List.of("EVENT_TIME", "EVENT_MESSAGE")), List.of(), 0, 0,
				new Integer[] { type }, -1L, false, new Long[0], false, new String[0]);
		// The CSV body is read whole and decoded as UTF-8 so the messages can be searched as text.
		return new String(csv.getBody().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
