/*
 * Stateless text helpers: empty checks, resource lookup, hex digests, file names from URLs, LIKE
 * escaping, and folding Vietnamese text to unaccented search form.
 */
package com.jalrolix.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;

import android.content.Context;

import com.jalrolix.common.util.CryptoHelper;

/**
 * String helpers: empty checks, resource text, hashes, file names and search text.
 */
public class StringUtils {

	/**
	 * Escape character of the LIKE patterns built with escapeLike; the SQL says escape '^'.
	 */
	private static final char LIKE_ESCAPE = '^';

	/**
	 * True for null and for the empty string. Spaces are not trimmed: "  " is not empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True for null, the empty string and text made only of spaces.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Text of a string resource, read through the given context (its current language).
	 */
	public static String getString(Context context, int resId) {
		return context.getString(resId);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, e.g. the md5Data sent next to a listSql.
	 */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// MD5 and UTF-8 are always available on the Java platform, so the checked exceptions
			// are rethrown unchecked.
			return toHex(md.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The stored password form: SHA-256 hex of pass + salt (the salt is the lower-case user name),
	 * the form the server keeps and the client sends at login.
	 */
	public static String encrypt(String pass, String salt)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return CryptoHelper.sha256Hex(pass, salt);
	}

	/**
	 * The older password form: MD5 hex of pass + salt. Still accepted as a stored old password.
	 */
	public static String generateHash(String pass, String salt)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		String text = pass;
		// A null salt hashes the password alone instead of appending "null".
		if (salt != null) {
			text += salt;
		}
		return toHex(md.digest(text.getBytes("UTF-8")));
	}

	private static String toHex(byte[] digest) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xff turns a signed byte such as -1 into 255, so it prints "ff" rather
			// than "ffffffff".
			String b = Integer.toHexString(digest[i] & 0xff);
			if (b.length() == 1) {
				// Single digits are padded, e.g. 10 gives "0a", keeping two characters per byte
				// (32 for MD5).
				hex.append('0');
			}
			hex.append(b);
		}
		return hex.toString();
	}

	/**
	 * Local file name for a remote file: the last path segment of the URL without its extension,
	 * e.g. "http://host/files/img/abc.png" gives "abc". Callers add ".jpg" themselves.
	 */
	public static String toFileName(String url) {
		String name = url;
		int slash = name.lastIndexOf('/');
		// Without a slash the whole string is the name; a URL ending in a slash gives the empty
		// string.
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that only starts with a dot, such as ".nomedia", whole.
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return name;
	}

	/**
	 * Escapes the LIKE wildcards % and _ (and the escape character itself) with '^', for
	 * "like ? escape '^'".
	 */
	public static String escapeLike(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// E.g. "50%_^" becomes "50^%^_^^"; an unescaped caret would escape the character after
			// it.
			if (c == '%' || c == '_' || c == LIKE_ESCAPE) {
				sb.append(LIKE_ESCAPE);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Search form of a text: Vietnamese accents removed ("Đường Số" gives "Duong So"), case kept.
	 * The *_TEXT columns hold names in this form.
	 */
	public static String normalizeSearchText(String text) {
		// NFD splits accented letters into a base letter and combining marks, e.g. "ế" into e plus
		// two marks, and the marks are dropped below.
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < decomposed.length(); i++) {
			char c = decomposed.charAt(i);
			if (Character.getType(c) == Character.NON_SPACING_MARK) {
				continue;
			}
			// đ and Đ have no decomposition, so NFD leaves them and they are mapped by hand.
			if (c == 'đ') {
				c = 'd';
			} else if (c == 'Đ') {
				c = 'D';
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
