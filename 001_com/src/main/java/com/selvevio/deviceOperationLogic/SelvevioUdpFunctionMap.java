package com.selvevio.deviceOperationLogic;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map of the UDP functions (frame identifiers) the (G5) switches answer, learned while polling:
 * key "switch model/firmware/frame id", value true when the switch answered that frame and false
 * when it did not. DeviceSelvevioUdpGetSetData asks it before polling a frame, so a switch is not
 * asked again for a frame it does not support. The map is saved at shutdown (msfm.dat) and loaded
 * at start.
 */
public class SelvevioUdpFunctionMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private static SelvevioUdpFunctionMap instance = null;

	/** learned functions, see the class comment */
	public ConcurrentHashMap<String, Boolean> pmMap = new ConcurrentHashMap<String, Boolean>();

	private SelvevioUdpFunctionMap() {
	}

	public static synchronized SelvevioUdpFunctionMap getSelvevioUdpFunctionMapInstance() {
		if (instance == null) {
			instance = new SelvevioUdpFunctionMap();
		}
		return instance;
	}

	/** Takes over a map read from disk. */
	public static synchronized void createSelvevioUdpFunctionMapInstance(SelvevioUdpFunctionMap map) {
		// A null map, or one whose pmMap is null, is ignored and the current instance is kept.
		if (map != null && map.pmMap != null) {
			instance = map;
		}
	}

	/** @return false only when the switch is known not to answer the frame */
	public boolean isFunctionSupported(String switchKey, String frameId) {
		Boolean supported = pmMap.get(switchKey + "/" + frameId);
		// A key not yet in the map counts as supported, so a frame is polled until a switch has
		// been seen not to answer it.
		return supported == null || supported;
	}

	public void setFunctionSupported(String switchKey, String frameId, boolean supported) {
		// Overwrites an earlier answer for the same key, so a later reply can mark a frame
		// supported again.
		pmMap.put(switchKey + "/" + frameId, supported);
	}
}
