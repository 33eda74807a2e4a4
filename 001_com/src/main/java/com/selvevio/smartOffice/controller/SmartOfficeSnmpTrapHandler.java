package com.selvevio.smartOffice.controller;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handles the SNMP traps of smart directors: the nodes of the director that sent the trap get
 * their status updated, and in the client the tree and data views showing them are refreshed.
 * Traps are queued and handled one after the other by the trap handler task, so the trap receiver
 * is never held up.
 */
public class SmartOfficeSnmpTrapHandler {

	private static SmartOfficeSnmpTrapHandler smartOfficeSnmpTrapHandler = null;

	private final LinkedBlockingQueue<String> trapSources = new LinkedBlockingQueue<>();
	private Thread trapHandlerTask = null;

	private SmartOfficeSnmpTrapHandler() {
	}

	public static synchronized SmartOfficeSnmpTrapHandler getSmartOfficeSnmpTrapHandler() {
		if (smartOfficeSnmpTrapHandler == null)
			smartOfficeSnmpTrapHandler = new SmartOfficeSnmpTrapHandler();
		return smartOfficeSnmpTrapHandler;
	}

	/**
	 * Queues a trap of the director with this IP address; a director already waiting is queued
	 * once. The task is started on the first trap if nothing started it before.
	 */
	public void handleTrap(String deviceIpAddress) {
		// Null addresses are dropped before they reach the queue.
		if (deviceIpAddress == null)
			return;
		// A director that is queued and not yet taken is not queued again. One pass over its nodes
		// handles all the traps it sent in the meantime.
		if (!trapSources.contains(deviceIpAddress))
			trapSources.offer(deviceIpAddress);
		startClientTrapHandlerTask();
	}

	/**
	 * Starts the task that works off the queued traps, unless it runs already.
	 */
	public synchronized void startClientTrapHandlerTask() {
		// Synchronized with the liveness check, so only one task runs at a time. A task that has
		// ended is replaced by a new one.
		if (trapHandlerTask != null && trapHandlerTask.isAlive())
			return;
		trapHandlerTask = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// take blocks while the queue is empty.
					updateDeviceNodes(trapSources.take());
				} catch (InterruptedException e) {
					// The interrupt flag is set again so that the loop condition ends the task.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					// Any other failure is logged, and the task goes on with the next address.
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}, "smart office trap handler");
		trapHandlerTask.setDaemon(true);
		trapHandlerTask.start();
	}

	private void updateDeviceNodes(String deviceIpAddress) {
		List<DeviceNode> deviceNodes = SmartOfficeModelController.getSmartOfficeModelController().getSmartDeviceNodesByIp(deviceIpAddress);
		if (deviceNodes == null)
			return;
		for (DeviceNode deviceNode : deviceNodes) {
			// The GUI is refreshed only for nodes whose status changed.
			if (SmartOfficeModelController.getSmartOfficeModelController().updateSmartDeviceStatus(deviceNode))
				SmartOfficeController.getSmartOfficeController().updateGuiStatusOnDeviceNodeStatusChange(deviceNode);
		}
	}
}
