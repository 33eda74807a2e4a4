/*
 * Keeps the open WholeApp sockets grouped by user login and broadcasts JSON messages to them.
 * Sockets join on each text message through addUserSocket and leave on close through
 * removeUserSocket. removeUserSocket unregisters the user from UserManager once the login's last
 * socket is gone. Broadcasts happen only in server mode: event and alarm counts and the
 * device-list lock go to SBM clients, while the licence mismatch goes to every client with an app
 * name. The JSON helpers turn name/value maps into javax.json objects.
 */
package com.selvevio.client_server.server.launcher.websockets.wholeApp;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.model.Users;
import com.selvevio.client_server.server.userManager.UserManager;
import com.selvevio.eventManager.activeAlarms.controller.ActiveAlarmsController;
import com.selvevio.eventManager.repository.controller.EventsController;
import com.selvevio.log.NmpLogManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class WholeAppServletController {

	/**
	 * Maps login to sockets. The concurrent map and copy-on-write lists let broadcasts iterate
	 * while sockets join or leave, and per-key compute keeps each login's list updates atomic.
	 */
	private Map<String, List<WholeAppSocket>> usersSockets = new ConcurrentHashMap<String, List<WholeAppSocket>>();

	private static WholeAppServletController instance;

	private WholeAppServletController() {
	}

	public static WholeAppServletController getInstance() {
		if (instance == null) {
			instance = new WholeAppServletController();
		}
		return instance;
	}

	public void addUserSocket(WholeAppSocket userSocket) {
		// Sockets whose cookies named no user are never stored, so broadcasts never reach them.
		if (userSocket != null && userSocket.getUser() != null) {
			Users users = userSocket.getUser();
			String login = users.getLogin();

			usersSockets.compute(login, (key, socketList) -> {
				if (socketList == null) {
					socketList = new CopyOnWriteArrayList<WholeAppSocket>();
					socketList.add(userSocket);
				} else {
					// Compared by identity, so a socket that sends several messages is stored
					// once, while two connections of one login give two entries.
					WholeAppSocket socket = socketList.stream().filter(e -> (e == userSocket)).findFirst().orElse(null);
					if (socket == null) {
						socketList.add(userSocket);
					}
				}
				return socketList;
			});
		}
	}

	public void removeUserSocket(WholeAppSocket socket) {
		if (socket != null && socket.getUser() != null) {
			Users users = socket.getUser();
			String login = users.getLogin();
			List<WholeAppSocket> socketsList = usersSockets.get(login);
			if (socketsList != null && !socketsList.isEmpty()) {
				boolean socketIsStoredInMemory = socketsList.stream().filter(e -> (e == socket)).findFirst().isPresent();
				if (socketIsStoredInMemory) {
					// The removal and any unregistering run on a new thread, so onWebSocketClose
					// returns without waiting for them.
					new Thread(() -> {
						try {
							// Updated atomically on the current list of this login. Only this
							// socket is dropped, by reference.
							usersSockets.computeIfPresent(login, (key, sockets) -> {
								sockets.removeIf(e -> (e == socket));
								if (sockets.isEmpty()) {
									if (UserManager.getUserManager().isUserRegistered(login)) {
										UserManager.getUserManager().unregisterUser(login);

									}
									// Returning null deletes the login's entry, so an empty list
									// never remains in the map. That makes an empty map mean no
									// clients, which WholeAppExecutor relies on to stop the
									// scheduler.
									return null;
								}
								return sockets;
							});
						} catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}

					}).start();
				}
			}

		}
	}

	public void updateSbmClients(String json) {
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			return;
		}
		if (!usersSockets.isEmpty()) {
			usersSockets.forEach((e, userSockets) -> {
				userSockets.forEach(socket -> {
					// Matches only sockets whose app name equals AppName.SBM's string; names are
					// upper-cased on arrival, so "sbm" qualifies.
					if (socket.getAppName() != null && socket.getAppName().equals(AppName.SBM.toString())) {
						updateSocket(socket, json);
					}
				});
			});
		}
	}

	public void updateAllApps(String message) {
		if (!ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
			return;
		}
		if (!usersSockets.isEmpty()) {
			usersSockets.forEach((e, userSockets) -> {
				userSockets.forEach(socket -> {
					if (socket != null && socket.getAppName() != null) {
						updateSocket(socket, message);
					}
				});
			});
		}
	}

	public void updateSocket(WholeAppSocket socket, String message) {
		// Closed sessions are skipped; a failed send is only logged, so one client does not stop
		// a broadcast.
		if (socket.getSession() != null && socket.getSession().isOpen()) {
			try {
				socket.getSession().getRemote().sendString(message);
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	public Map<String, List<WholeAppSocket>> getUsersSockets() {
		return usersSockets;
	}

	public void setUsersSockets(Map<String, List<WholeAppSocket>> usersSockets) {
		this.usersSockets = usersSockets;
	}

	/**
	 * Integer, Long and Boolean keep their JSON types, and any other value is cast to String. A
	 * failure is logged and makes the method return null.
	 */
	public JsonObject buildJsonFromMap(Map<String, Object> values) {
		try {
			JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
			values.forEach((name, object) -> {
				if (object instanceof Integer) {
					jsonObjectBuilder.add(name, (Integer) object);

				} else if (object instanceof Long) {
					jsonObjectBuilder.add(name, (Long) object);

				} else if (object instanceof Boolean) {
					jsonObjectBuilder.add(name, (Boolean) object);
				} else {
					jsonObjectBuilder.add(name, (String) object);
				}

			});
			return jsonObjectBuilder.build();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}

	}

	public JsonObject singleValueJson(String name, Object value) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(name, value);
		JsonObject json = buildJsonFromMap(values);
		return json;

	}

	/**
	 * Elements are collected into a map, so a later element with the same name replaces an earlier
	 * one.
	 */
	public JsonObject multipleValueJson(JsonMapObject... elements) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (JsonMapObject jsonMapObject : elements) {
			values.put(jsonMapObject.getName(), jsonMapObject.getObject());
		}
		JsonObject json = buildJsonFromMap(values);
		return json;

	}

	/**
	 * For example, user "op" with status true gives {"deviceListLocked":true,"lockedByUser":"op"},
	 * sent to SBM clients only.
	 */
	public void updateDeviceListStatus(String user, boolean status) {
		JsonMapObject lockedListStatus = new JsonMapObject("deviceListLocked", status);
		JsonMapObject lockedByUser = new JsonMapObject("lockedByUser", user);
		JsonObject json = multipleValueJson(lockedListStatus, lockedByUser);
		updateSbmClients(json.toString());
	}

	public void updateEventsAmount() {
		JsonObject json = singleValueJson("eventsAmount",
				EventsController.getEventsController().getUnacknowledgedEventsAmount());
		updateSbmClients(json.toString());

	}

	public void updateAlarmsAmount() {
		JsonObject json = singleValueJson("alarmsAmount", ActiveAlarmsController.getInstance().getActiveAlarmsAmount());
		updateSbmClients(json.toString());
	}

	public String licenceMissmatchJSON() {
		// The value is the current epoch-millisecond time as a Long, so repeated pushes carry
		// differing timestamps.
		JsonObject json = singleValueJson("licenceMissmatch", new java.util.Date().getTime());
		return json.toString();
	}
}
