// Stand-in for the host application's DBPassword: the stored form of a project password.
package com.belteza.api.data.management;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the host's password encoding (Base64, a stored-data encoding).
 */
public class DBPassword {
	/** Encodes the text with true, decodes it with false */
	public static String processPassword(String text, boolean encode) {
		if (encode) {
			return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
		}
		return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
	}
}
