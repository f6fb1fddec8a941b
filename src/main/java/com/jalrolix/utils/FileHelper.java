/*
 * Tells whether a named file exists in the app's private files directory.
 */
package com.jalrolix.utils;

import android.content.Context;

/**
 * Files of the app's private storage.
 */
public class FileHelper {
	public static boolean fileExists(Context context, String fileName) {
		return context.getFileStreamPath(fileName).exists();
	}
}
