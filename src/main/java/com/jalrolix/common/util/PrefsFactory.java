/*
 * Wraps one SharedPreferences file so that names and values are stored as Base64 of AES ciphertext
 * made with a per-file random key. The constructor derives an entry name from the package name and
 * the device serial, caches it in the static sKey, and loads that file's random AES key from the
 * entry under that name, creating and committing it on first use. Every read, and every write
 * through EncryptedEditor, passes names and values through encrypt() and decrypt() with that key.
 * Ints, longs, floats and booleans are kept as encrypted decimal or text strings and parsed on
 * read.
 */
package com.jalrolix.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.utils.DebugLog;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secured SharePrefs: keys and values are stored encrypted.
 */
public class PrefsFactory implements SharedPreferences {
	/**
	 * Used in bits, both as the length of the derived name key and as the first size tried for the
	 * random AES key.
	 */
	private static final int KEY_SIZE = 256;
	private static final String ALGORITHM = "AES";
	// key derivation algorithm
	private static final String KDF_ALGORITHM = "PBKDF2WithHmacSHA1";
	// fallback key derivation algorithm
	private static final String FALLBACK_ALGORITHM = "PBEWithMD5AndDES";
	/**
	 * Passed to deriveSecretKey, which would replace zero with 1000.
	 */
	private static final int ITERATIONS = 100;
	/**
	 * Provider name used for both the key factory and the Cipher.
	 */
	private static final String PROVIDER = "BC";
	/**
	 * The underlying file; it holds only encrypted entries plus the entry that stores the AES key.
	 */
	private SharedPreferences delegate;
	/**
	 * The AES key of this instance's file, set by its constructor and used in encrypt() and
	 * decrypt().
	 */
	private byte[] sBytes;
	/**
	 * Base64 of the derived key, used as the plain entry name under which each file keeps its AES
	 * key; static, so it is computed once per process and shared by all instances.
	 */
	private static volatile String sKey;
	private static boolean mDebug = false;
	private static final String TAG = PrefsFactory.class.getName();

	/**
	 * Each call returns a fresh editor that snapshots the current key entry.
	 */
	@Override
	public Editor edit() {
		return newEditor();
	}

	/**
	 * Interface to {@link android.content.SharedPreferences.Editor} using
	 * symmetric key encryption/decryption
	 */
	public class EncryptedEditor implements Editor {

		private SharedPreferences.Editor delegate;
		/**
		 * The stored AES key as read when the editor was made, so that clear() can put it back;
		 * null if the file had none then.
		 */
		private final String keyEntry;

		private EncryptedEditor(SharedPreferences sp) {
			delegate = sp.edit();
			keyEntry = sp.getString(sKey, null);
		}

		@Override
		public Editor putString(String key, String value) {
			// Lookups only find this entry again because encrypt() gives the same output for the
			// same key; null or empty strings pass through unencrypted.
			delegate.putString(encrypt(key), encrypt(value));
			return this;
		}

		/**
		 * Store a String value as is; only the key is encrypted.
		 */
		public Editor putRawString(String key, String value) {
			delegate.putString(encrypt(key), value);
			return this;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public Editor putStringSet(String key, Set<String> values) {
			Set<String> encSet = new HashSet<String>(values.size());
			for (String v : values) {
				encSet.add(encrypt(v));
			}
			delegate.putStringSet(encrypt(key), encSet);
			return this;
		}

		@Override
		public Editor putInt(String key, int value) {
			// Stored as an encrypted string, e.g. 42 becomes "42" before encryption, so it can be
			// read back only by getInt(), which parses it.
			delegate.putString(encrypt(key), encrypt(Integer.toString(value)));
			return this;
		}

		@Override
		public Editor putLong(String key, long value) {
			delegate.putString(encrypt(key), encrypt(Long.toString(value)));
			return this;
		}

		@Override
		public Editor putFloat(String key, float value) {
			delegate.putString(encrypt(key), encrypt(Float.toString(value)));
			return this;
		}

		@Override
		public Editor putBoolean(String key, boolean value) {
			delegate.putString(encrypt(key), encrypt(Boolean.toString(value)));
			return this;
		}

		@Override
		public Editor remove(String key) {
			delegate.remove(encrypt(key));
			return this;
		}

		@Override
		public Editor clear() {
			// The entry holding the AES key is written back so that data stored after the clear
			// stays readable.
			delegate.clear();
			if (keyEntry != null) {
				delegate.putString(sKey, keyEntry);
			}
			return this;
		}

		@Override
		public boolean commit() {
			// Returns the result of the underlying commit.
			return delegate.commit();
		}

		@TargetApi(9)
		@Override
		public void apply() {
			// Below API 9 the synchronous commit() is used instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				delegate.apply();
			} else {
				commit();
			}
		}
	}

	/**
	 * decodeBase64 uses the same flags, so values encoded here decode back exactly.
	 */
	private static String encodeBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
	}

	private static byte[] decodeBase64(String str) {
		return Base64.decode(str, Base64.NO_PADDING | Base64.NO_WRAP);
	}

	@SuppressWarnings("deprecation")
	private static String getDerivedKey(Context context)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		// Only the first call derives; later calls return the cached value whatever context is
		// passed.
		if (sKey == null) {
			char[] pass = context.getPackageName().toCharArray();
			// unique device-specific value
			byte[] salt = getDeviceSerial(context).getBytes();
			SecretKey key;
			try {
				key = deriveSecretKey(pass, salt, KDF_ALGORITHM, ITERATIONS,
						KEY_SIZE);
			} catch (NoSuchAlgorithmException e) {
				DebugLog.logStackTrace(e);
				key = deriveSecretKey(pass, salt, FALLBACK_ALGORITHM,
						ITERATIONS, KEY_SIZE);
			}
			sKey = encodeBase64(key.getEncoded());
		}
		return sKey;
	}

	private static SecretKey deriveSecretKey(char[] pass, byte[] salt,
			String method, int iterations, int keySize)
			throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		// Guards against a zero iteration count.
		if (iterations == 0) {
			iterations = 1000;
		}
		SecretKeyFactory skf = SecretKeyFactory.getInstance(method, PROVIDER);
		return skf.generateSecret(new PBEKeySpec(pass, salt, iterations,
				keySize));
	}

	/**
	 * Return device serial number, or the Android ID if it is unavailable
	 */
	private static String getDeviceSerial(Context context) {
		String deviceSerial;
		try {
			// Build.SERIAL is read by reflection; any exception, or an empty value, falls back to
			// ANDROID_ID.
			deviceSerial = (String) Build.class.getField("SERIAL").get(null);
			if (TextUtils.isEmpty(deviceSerial)) {
				deviceSerial = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
		} catch (Exception ignored) {
			DebugLog.logStackTrace(ignored);
			deviceSerial = android.provider.Settings.Secure.getString(
					context.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		return deviceSerial;
	}

	/**
	 * Tries a 256-bit key, then 192, then 128; an exception from the last attempt is not caught
	 * and propagates to the constructor.
	 */
	private static String generateRandomKey() throws NoSuchAlgorithmException {
		SecureRandom rnd = new SecureRandom();
		KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
		try {
			kgen.init(KEY_SIZE, rnd);
		} catch (Exception e1) {
			DebugLog.logStackTrace(e1);
			try {
				kgen.init(192, rnd);
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
				kgen.init(128, rnd);
			}
		}
		SecretKey key = kgen.generateKey();
		return encodeBase64(key.getEncoded());
	}

	private String encrypt(String cleartext) {
		// Null and empty input come back unchanged, so an empty value is stored and read as an
		// empty string.
		if (cleartext == null || cleartext.length() == 0) {
			return cleartext;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM, PROVIDER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sBytes,
					ALGORITHM));
			byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
			return encodeBase64(encrypted);
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			if (mDebug) {
				DebugLog.logWarn(TAG, "encrypt", e);
			}
		}
		// Reached only after a failure, so callers receive null instead of ciphertext.
		return null;
	}

	private String decrypt(String ciphertext) {
		if (ciphertext == null || ciphertext.length() == 0) {
			return ciphertext;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM, PROVIDER);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sBytes,
					ALGORITHM));
			byte[] plain = cipher.doFinal(decodeBase64(ciphertext));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			if (mDebug) {
				DebugLog.logWarn(TAG, "decrypt", e);
			}
		}
		// A value that cannot be decrypted yields null, not the caller's default.
		return null;
	}

	public PrefsFactory(String name, int mode) {
		// The GlobalInfo instance serves as the Context for both the file and key derivation.
		delegate = GlobalInfo.getInstance().getSharedPreferences(name, mode);
		try {
			String keyName = getDerivedKey(GlobalInfo.getInstance());
			String key = delegate.getString(keyName, null);
			// On first use of a file, the new key is committed synchronously before any data is
			// encrypted with it.
			if (key == null) {
				key = generateRandomKey();
				delegate.edit().putString(keyName, key).commit();
			}
			sBytes = decodeBase64(key);
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			if (mDebug) {
				DebugLog.logError(TAG, "Error init:" + e.getMessage());
			}
			// Any setup failure makes construction fail, so an instance always has sBytes set.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Map<String, String> getAll() {
		// Every stored value, whatever its type, is decrypted from its toString() form, so all
		// values come back as Strings; an entry whose conversion throws is left out of the result.
		Map<String, ?> encryptedMap = delegate.getAll();
		Map<String, String> decryptedMap = new HashMap<String, String>(
				encryptedMap.size());
		for (Map.Entry<String, ?> entry : encryptedMap.entrySet()) {
			try {
				decryptedMap.put(decrypt(entry.getKey()),
						decrypt((entry.getValue()).toString()));
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
		}
		return decryptedMap;
	}

	@Override
	public String getString(String key, String defaultValue) {
		// A null default separates "absent" from a stored value, so defaultValue is returned only
		// when the entry is missing.
		String v = delegate.getString(encrypt(key), null);
		return v != null ? decrypt(v) : defaultValue;
	}

	/**
	 * Get raw string: key encrypted, value returned as stored
	 */
	public String getRawString(String key, String defaultValue) {
		String v = delegate.getString(encrypt(key), null);
		return v != null ? v : defaultValue;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Set<String> getStringSet(String key, Set<String> defaultValue) {
		Set<String> encSet = delegate.getStringSet(encrypt(key), null);
		if (encSet != null) {
			Set<String> decSet = new HashSet<String>(encSet.size());
			for (String enc : encSet) {
				decSet.add(decrypt(enc));
			}
			return decSet;
		}
		return defaultValue;
	}

	@Override
	public int getInt(String key, int defaultValue) {
		final String v = delegate.getString(encrypt(key), null);
		int result = defaultValue;
		if (null != v) {
			try {
				// decrypt() returning null also makes parseInt throw, so an undecryptable or
				// non-numeric value surfaces as ClassCastException, as with a wrong-typed platform
				// entry.
				result = Integer.parseInt(decrypt(v));
			} catch (final NumberFormatException e) {
				DebugLog.logStackTrace(e);
				throw new ClassCastException(e.getMessage());
			}
		}
		return result;
	}

	@Override
	public long getLong(String key, long defaultValue) {
		final String v = delegate.getString(encrypt(key), null);
		long result = defaultValue;
		if (null != v) {
			try {
				// Same handling as getInt: an unparsable or undecryptable value becomes
				// ClassCastException.
				result = Long.parseLong(decrypt(v));
			} catch (final NumberFormatException e) {
				DebugLog.logStackTrace(e);
				throw new ClassCastException(e.getMessage());
			}
		}
		return result;
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		final String v = delegate.getString(encrypt(key), null);
		float result = defaultValue;
		if (null != v) {
			try {
				// Same handling as getInt, using Float.parseFloat.
				result = Float.parseFloat(decrypt(v));
			} catch (final NumberFormatException e) {
				DebugLog.logStackTrace(e);
				throw new ClassCastException(e.getMessage());
			}
		}
		return result;
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		final String v = delegate.getString(encrypt(key), null);
		boolean result = defaultValue;
		if (null != v) {
			try {
				// parseBoolean yields true only for "true" in any case; anything else, including
				// null from a failed decrypt, gives false even when defaultValue is true.
				result = Boolean.parseBoolean(decrypt(v));
			} catch (final NumberFormatException e) {
				DebugLog.logStackTrace(e);
				throw new ClassCastException(e.getMessage());
			}
		}
		return result;
	}

	@Override
	public boolean contains(String key) {
		return delegate.contains(encrypt(key));
	}

	/**
	 * Returns the concrete type so callers can reach putRawString().
	 */
	public EncryptedEditor newEditor() {
		return new EncryptedEditor(delegate);
	}

	public static boolean isDebug() {
		return mDebug;
	}

	/**
	 * To display log
	 */
	public static void setDebug(boolean debug) {
		// Static, so it affects logging for every instance.
		mDebug = debug;
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		// Listeners are registered on the underlying file, so they receive the encrypted key
		// names.
		delegate.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(
			OnSharedPreferenceChangeListener listener) {
		delegate.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
