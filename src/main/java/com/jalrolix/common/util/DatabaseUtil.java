/*
 * Copies a database file byte for byte to a fixed name in the app's private files dir, replacing
 * any earlier copy.
 */
package com.jalrolix.common.util;

import android.content.Context;

import com.jalrolix.common.storage.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseUtil {

	/**
	 * Writes the readable copy of the database at dbPath that is sent for analysis:
	 * AppPaths.getAppDir(context)/DMSDatabaseLog. The database the server ships is stored
	 * unencrypted, so the copy is the file itself.
	 */
	public static void decryptDatabase(String dbPath, Context context) throws IOException {
		File target = new File(AppPaths.getAppDir(context), "DMSDatabaseLog");
		InputStream in = new FileInputStream(dbPath);
		// The nested try blocks close the output before the input, and still close the input when
		// the output file cannot be opened.
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				// Copied in 8 KB chunks; each write covers only the n bytes that read returned.
				byte[] chunk = new byte[8192];
				for (int n; (n = in.read(chunk)) != -1; ) {
					out.write(chunk, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
