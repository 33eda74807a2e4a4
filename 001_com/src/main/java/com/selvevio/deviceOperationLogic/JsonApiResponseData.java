package com.selvevio.deviceOperationLogic;

import java.io.Serializable;

/**
 * Reply of a JSON API (G7/G6s switch) HTTP request: the HTTP response code and the received
 * body (null when none was read). The ServerDevice EJB hands it to remote clients, so it is
 * serializable.
 */
public class JsonApiResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** HTTP response code, -255 when no response came */
	private int responseCode;
	/**
	 * The caller's array is stored and returned as is, without a copy.
	 */
	private final byte[] data;

	public JsonApiResponseData(int responseCode, byte[] data) {
		this.responseCode = responseCode;
		this.data = data;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public byte[] getData() {
		return data;
	}

	/** @return true for a successful (2xx) reply */
	public boolean isValid() {
		// Only codes 200 to 299 count as valid. The -255 for a missing response and any 3xx reply
		// are invalid.
		return responseCode >= 200 && responseCode < 300;
	}
}
