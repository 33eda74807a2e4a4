package com.selvevio.applicationLogic;

/**
 * Shows the IP requests and BootP requests that devices send (device discovery windows).
 */
public interface IpRequestDisplayerInterface {

	/** table: the request's decoded fields; buforIn: the received frame; internal: raised by this program. */
	void displayIpRequest(String[] table, byte[] buforIn, boolean internal);

	/** tab: the request's decoded fields; buforIn: the received frame (null with message); message: show a notice only. */
	void displayBootPRequest(String[] tab, byte[] buforIn, boolean message);
}
