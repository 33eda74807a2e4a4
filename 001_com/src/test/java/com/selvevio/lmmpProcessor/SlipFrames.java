package com.selvevio.lmmpProcessor;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

/** The SLIP frames an LMMP peer (chassis or NMP) writes and reads on its TCP link, for the tests' fake peers. */
public final class SlipFrames {

	private SlipFrames() {
	}

	/** Writes the parts, one after another, as one frame. */
	public static void writeSlip(OutputStream out, int[]... parts) throws Exception {
		for (int[] part : parts) {
			for (int b : part) {
				// END and ESC inside the data are escaped, so only the final END closes the frame.
				if (b == LmmpCodes.SLIP_END) {
					out.write(LmmpCodes.SLIP_ESC);
					out.write(LmmpCodes.SLIP_ESC_END);
				} else if (b == LmmpCodes.SLIP_ESC) {
					out.write(LmmpCodes.SLIP_ESC);
					out.write(LmmpCodes.SLIP_ESC_ESC);
				} else {
					out.write(b);
				}
			}
		}
		// There is one END at the end and none in front; the parts are joined with no separator.
		out.write(LmmpCodes.SLIP_END);
		out.flush();
	}

	public static int[] readSlip(InputStream in) throws Exception {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		// The END is not part of the result, so a bare END gives an empty array.
		while ((b = in.read()) != LmmpCodes.SLIP_END) {
			if (b == -1) {
				throw new EOFException();
			}
			if (b == LmmpCodes.SLIP_ESC) {
				// Only ESC_END is checked for; every other byte after ESC decodes as ESC.
				b = in.read() == LmmpCodes.SLIP_ESC_END ? LmmpCodes.SLIP_END : LmmpCodes.SLIP_ESC;
			}
			frame.write(b);
		}
		byte[] bytes = frame.toByteArray();
		int[] values = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// The mask maps signed bytes to 0..255, as LmmpMsg holds them.
			values[i] = bytes[i] & 0xFF;
		}
		return values;
	}
}
