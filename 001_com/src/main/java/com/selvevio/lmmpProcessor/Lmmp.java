package com.selvevio.lmmpProcessor;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the LMMP support: keeps one LmmpProcessor (one TCP connection) per chassis
 * device address, and holds the debug switches the processors read.
 */
public class Lmmp implements LmmpCodes {

	/** print received/sent messages */
	public static boolean debugMode = false;
	/** message types to print in debug mode, null for all */
	public static int[] debugMessages = null;
	/** print only messages from this node and slot, -1/-1 for all */
	public static int debugMessagesFromNode = -1;
	public static int debugMessagesFromSlot = -1;
	/** print frames not addressed to this side */
	public static boolean debugMisaddressedFramesMode = false;
	/** drop frames not addressed to this side */
	public static boolean dropMisaddressedFrames = false;
	/** print the whole message bytes, not only the header */
	public static boolean fullMsgDump = false;

	private static Lmmp instance = null;

	private final ConcurrentHashMap<String, LmmpProcessor> processors = new ConcurrentHashMap<String, LmmpProcessor>();
	private volatile boolean suspended = false;

	private Lmmp() {
	}

	public static synchronized Lmmp lmmpInstance() {
		if (instance == null) {
			instance = new Lmmp();
		}
		return instance;
	}

	/**
	 * @return the running processor of the device, connecting a new one when there is none;
	 *         null while suspended or when the connection can't be made
	 */
	public synchronized LmmpProcessor getLmmpProcessor(DeviceObject device) {
		if (suspended || device == null || device.getDeviceAddress() == null) {
			return null;
		}
		LmmpProcessor processor = processors.get(device.getDeviceAddress());
		if (processor != null && processor.isRunning()) {
			return processor;
		}
		if (processor != null) {
			processor.destroy();
		}
		processor = new LmmpProcessor(device);
		if (!processor.isRunning()) {
			processors.remove(device.getDeviceAddress());
			return null;
		}
		processors.put(device.getDeviceAddress(), processor);
		return processor;
	}

	public synchronized void unregisterLmmpProcessor(String deviceAddress) {
		LmmpProcessor processor = processors.remove(deviceAddress);
		if (processor != null) {
			processor.destroy();
		}
	}

	public synchronized void unregisterAllLmmpProcessors() {
		for (String address : new ArrayList<String>(processors.keySet())) {
			unregisterLmmpProcessor(address);
		}
	}

	/**
	 * @param suspend true closes all connections and refuses new ones until called with false
	 */
	public synchronized void suspend(boolean suspend) {
		suspended = suspend;
		if (suspend) {
			unregisterAllLmmpProcessors();
		}
	}

	/** Closes all connections (at shutdown). */
	public synchronized void destroyLmmp() {
		unregisterAllLmmpProcessors();
		instance = null;
	}

	/**
	 * The chassis reports a module type number (data byte 1 of message 26). The table of the
	 * vendor's module names is not part of this program, so a module is named "MT" and its number.
	 * @param moduleType module type number
	 * @param shortName true for the name shown in lists, false for the key used for images
	 */
	public static String resolveModuleName(int moduleType, boolean shortName) {
		return shortName ? "MT" + moduleType : "mt" + moduleType;
	}

	/** @return the module type number of a name given by resolveModuleName, -1 if unknown */
	public static int resolveModuleId(String moduleName) {
		if (moduleName != null && moduleName.toUpperCase().startsWith("MT")) {
			try {
				return Integer.parseInt(moduleName.substring(2).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}
}
