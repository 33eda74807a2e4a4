package com.selvevio.applicationLogic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of device data held in memory (XML and JSON frames, templates).
 */
public class GZipCompressor {

	/** Returns data compressed with GZIP; null stays null. */
	public static byte[] compress(byte[] data) {
		if (data == null)
			return null;
		// The starting size is a guess of a quarter of the input, at least 32 bytes; the buffer
		// grows as needed.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, data.length / 4));
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			gzip.write(data);
		} catch (IOException e) {
			return null;
		}
		// Read only after the try has closed the stream, because the GZIP trailer is written on
		// close.
		return out.toByteArray();
	}

	/** Returns the data that compress turned into compressed; null stays null, and null when it is not GZIP data. */
	public static byte[] decompress(byte[] compressed) {
		if (compressed == null)
			return null;
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
			return gzip.readAllBytes();
		} catch (IOException e) {
			// Corrupt or truncated input also gives null.
			return null;
		}
	}
}
