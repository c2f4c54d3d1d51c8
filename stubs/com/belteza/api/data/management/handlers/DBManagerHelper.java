// Stand-in for the host application's DBManagerHelper: unpacks a stand-alone package.
package com.belteza.api.data.management.handlers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the host's database helpers.
 */
public class DBManagerHelper {
	/** Returns the gunzipped bytes */
	public static byte[] decompress(byte[] data) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		}
	}
}
