package com.selvevio.device.xmlG6Switches.utilities;

import java.io.Serializable;

/**
 * Result of an XML upload or action on a G6 switch: whether the switch accepted it, and the message
 * to show (the switch's answer or the reason of a failure). It travels between server and client.
 */
public class G6XmlResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays false until a caller sets it, so a response that was never filled in counts as not
	 * accepted.
	 */
	private boolean positiveResponse = false;
	/**
	 * Null until set, so a caller showing the message has to allow for no text.
	 */
	private String responseMessage = null;
	/** The code the switch answered with (-1 when it gave none); for some actions a count, such as the accepted password length. */
	private int responseCode = -1;
	/** Name under which an uploaded file was stored on the switch. */
	private String filename = null;

	public boolean isPositiveResponse() {
		return positiveResponse;
	}

	public void setPositiveResponse(boolean positiveResponse) {
		this.positiveResponse = positiveResponse;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
