// Stand-in for the in-app billing sample's Base64 utility (not available): web-safe encoding,
// handed on to java.util.Base64's URL-safe alphabet.
package com.zenrono.reader.inappbilling.util;

public class Base64 {

	public static String encodeWebSafe(byte[] source, boolean doPadding) {
		java.util.Base64.Encoder encoder = java.util.Base64.getUrlEncoder();
		if (!doPadding) {
			encoder = encoder.withoutPadding();
		}
		return encoder.encodeToString(source);
	}
}
