package com.selvevio.device.xmlG6Switches.gui;

/**
 * A task that an XML configuration window runs after its own apply or cancel, for example to
 * reload the data that its caller shows.
 */
public interface XMLAdditionalAction {

	void executeAdditionalAction();
}
