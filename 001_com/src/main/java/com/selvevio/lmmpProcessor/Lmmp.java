package com.selvevio.lmmpProcessor;

import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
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

	/**
	 * Keyed by device address, with at most one processor per address.
	 */
	private final ConcurrentHashMap<String, LmmpProcessor> processors = new ConcurrentHashMap<String, LmmpProcessor>();
	private volatile boolean suspended = false;
	/** runs the processors' queued message sender and bind tasks */
	private final Timer timer = new Timer("LMMP", true);
	/** ms between two queued messages a processor sends (chosen: the tree gives no pace) */
	private static final long SEND_PERIOD_MS = 100;
	/** ms between the bind requests to the known nodes (chosen: the tree gives no period) */
	private static final long BIND_PERIOD_MS = 30000;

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
		// A null address could not be a key, because ConcurrentHashMap rejects null keys.
		if (suspended || device == null || device.getDeviceAddress() == null) {
			return null;
		}
		LmmpProcessor processor = processors.get(device.getDeviceAddress());
		if (processor != null && processor.isRunning()) {
			return processor;
		}
		// A stopped processor is destroyed before it is replaced.
		if (processor != null) {
			processor.destroy();
		}
		processor = new LmmpProcessor(device);
		// A processor that is not running after construction could not connect; the stale entry is
		// removed and null is returned.
		if (!processor.isRunning()) {
			processors.remove(device.getDeviceAddress());
			return null;
		}
		processors.put(device.getDeviceAddress(), processor);
		// The first send comes after 100 ms and then every 100 ms; the first bind comes after 30 s
		// and then every 30 s. A TimerTask can be scheduled only once, which works because each
		// new processor supplies fresh tasks.
		timer.schedule(processor.getDeleyedLmmpProcessorMsgSenderTask(), SEND_PERIOD_MS, SEND_PERIOD_MS);
		if (processor.getLmmpBinderTask() != null) {
			timer.schedule(processor.getLmmpBinderTask(), BIND_PERIOD_MS, BIND_PERIOD_MS);
		}
		return processor;
	}

	public synchronized void unregisterLmmpProcessor(String deviceAddress) {
		LmmpProcessor processor = processors.remove(deviceAddress);
		if (processor != null) {
			processor.destroy();
		}
	}

	public synchronized void unregisterAllLmmpProcessors() {
		// Iterates over a copy of the keys, since unregistering removes entries from the map.
		for (String address : new ArrayList<String>(processors.keySet())) {
			unregisterLmmpProcessor(address);
		}
	}

	/**
	 * @param suspend true closes all connections and refuses new ones until called with false
	 */
	public synchronized void suspend(boolean suspend) {
		// Lifting the suspension does not reconnect; processors are created again on the next
		// getLmmpProcessor call.
		suspended = suspend;
		if (suspend) {
			unregisterAllLmmpProcessors();
		}
	}

	/** Closes all connections (at shutdown). */
	public synchronized void destroyLmmp() {
		unregisterAllLmmpProcessors();
		// A cancelled Timer accepts no new tasks, so the instance is dropped and the next
		// lmmpInstance call builds one with a fresh timer.
		timer.cancel();
		instance = null;
	}

	/**
	 * Names of the module types the program's own views name (module config structures and tabs
	 * of TeraMileSystemCTabInfo: x2g, t4g, txg, m2g, cxg, om1, lp1; EM2 and EM3 share em_config,
	 * so which of 105 and 109 is EM3 is inferred from the single LMMP tab of 109).
	 */
	private static final Map<Integer, String> MODULE_NAMES = new HashMap<Integer, String>();
	static {
		MODULE_NAMES.put(56, "M2G");
		MODULE_NAMES.put(61, "X2G");
		MODULE_NAMES.put(62, "T4G");
		MODULE_NAMES.put(63, "TXG");
		MODULE_NAMES.put(87, "CXG");
		MODULE_NAMES.put(104, "OM1");
		MODULE_NAMES.put(105, "EM2");
		MODULE_NAMES.put(106, "LP1");
		MODULE_NAMES.put(109, "EM3");
	}

	/**
	 * The chassis reports a module type number (data byte 1 of message 26). Only the types above
	 * have names in this program; the vendor's full table is not part of it, so any other module
	 * is named "MT" and its number.
	 * @param moduleType module type number
	 * @param shortName true for the name shown in lists, false for the key used for images
	 */
	public static String resolveModuleName(int moduleType, boolean shortName) {
		// E.g. 61 gives "X2G" or "x2g", and 70 gives "MT70" or "mt70".
		String name = MODULE_NAMES.containsKey(moduleType) ? MODULE_NAMES.get(moduleType) : "MT" + moduleType;
		return shortName ? name : name.toLowerCase();
	}

	/** @return the module type number of a name given by resolveModuleName, -1 if unknown */
	public static int resolveModuleId(String moduleName) {
		for (Map.Entry<Integer, String> e : MODULE_NAMES.entrySet()) {
			// Case-insensitive, so both the short and the lower-case form map back, e.g. "em3" to
			// 109. The names are distinct, so HashMap order does not matter.
			if (e.getValue().equalsIgnoreCase(moduleName)) {
				return e.getKey();
			}
		}
		// E.g. "mt70" gives 70, while "MTx" gives -1.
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
