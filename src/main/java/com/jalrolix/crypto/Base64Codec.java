/*
 * Wraps Android's Base64 with NO_WRAP for both byte and string input, so encoded output has no
 * line breaks and decoding expects none.
 */
package com.jalrolix.crypto;

import android.util.Base64;

/**
 * Base64 of the crypto helpers, without line breaks.
 */
public class Base64Codec {
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
