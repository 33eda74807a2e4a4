package com.selvevio.client_server.server.launcher.websockets.wholeApp;

/**
 * One named value of a JSON message that WholeAppServletController builds from several values.
 */
public class JsonMapObject {

	/**
	 * Both values are fixed at construction; the pair holds one key of a message and its value.
	 */
	private final String name;
	private final Object object;

	public JsonMapObject(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	public String getName() {
		return name;
	}

	public Object getObject() {
		return object;
	}
}
