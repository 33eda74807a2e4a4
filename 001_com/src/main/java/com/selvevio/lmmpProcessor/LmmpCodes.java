package com.selvevio.lmmpProcessor;

/**
 * Constants of the LMMP transport: LMMP frames travel over TCP in SLIP framing
 * (RFC 1055), so a frame ends with SLIP_END and the two special bytes are escaped.
 */
public interface LmmpCodes {
	/** frame end */
	int SLIP_END = 0xC0;
	/** escape byte */
	int SLIP_ESC = 0xDB;
	/** escaped frame end (follows SLIP_ESC) */
	int SLIP_ESC_END = 0xDC;
	/** escaped escape byte (follows SLIP_ESC) */
	int SLIP_ESC_ESC = 0xDD;
}
