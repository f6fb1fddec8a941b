/*
 * Builds a DES SecretKey from a dash-separated list of decimal byte values, which setKeyBytes can
 * replace at runtime.
 */
package com.jalrolix.common.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.util.StringTokenizer;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.jalrolix.utils.DebugLog;

public class DesKeyProvider {
	// DES key bytes as dash-separated decimal values
	private static volatile String keyBytes = "0-0-0-0-0-0-0-0";

	public static void setKeyBytes(String keyBytes) {
		DesKeyProvider.keyBytes = keyBytes;
	}

	public static Key getKey() {
		Key key = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StringTokenizer st = new StringTokenizer(keyBytes, "-", false);
			while (st.hasMoreTokens()) {
				// Each value is cast to a byte, so 200 is stored as -56. DESKeySpec uses the first
				// 8 bytes and throws for fewer; that, or a non-numeric token, is caught and getKey
				// returns null.
				int value = Integer.parseInt(st.nextToken());
				os.write((byte) value);
			}
			byte keybytes[] = os.toByteArray();
			DESKeySpec keySpec = new DESKeySpec(keybytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(keySpec);
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}
		return key;
	}
}
