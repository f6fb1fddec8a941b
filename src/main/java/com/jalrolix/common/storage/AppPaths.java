/*
 * Works out the app's storage paths in a static initializer, and again whenever init is called. It
 * stores them in mutable static strings that other classes read directly. External app storage is
 * preferred, with internal files as the fallback; the database and private-dir helpers ask the
 * Context on every call.
 */
package com.jalrolix.common.storage;

import java.io.File;

import android.content.Context;

import com.jalrolix.common.global.GlobalInfo;

/**
 * Where the app keeps its files. Downloaded and taken images and downloaded files live under the
 * app's external files dir (its internal files dir when there is no external storage); the
 * database sits in the app's database dir.
 */
public class AppPaths {

	/**
	 * Root of the app's own files, ending in "/". Every path that starts with it is a local file
	 * (for instance a photo not uploaded yet), as opposed to a path on the server.
	 */
	public static String ROOT_PATH;

	/** Downloaded and taken images. */
	public static String IMAGE_DIR;

	/** Downloaded files (user manual, FAQ, saved photos). */
	public static String downloadDir;

	static {
		// Runs on the first use of the class, so the paths are set even before the application's
		// own init call.
		init(GlobalInfo.getInstance());
	}

	/**
	 * Works the folders out from the application's storage; the application calls it when it
	 * starts, so they follow the storage of the running application.
	 */
	public static void init(Context context) {
		// Only ROOT_PATH ends in a slash; IMAGE_DIR and downloadDir do not, so callers add one
		// before a file name.
		ROOT_PATH = getStorageRoot(context).getAbsolutePath() + "/";
		IMAGE_DIR = ROOT_PATH + "images";
		downloadDir = ROOT_PATH + "download";
	}

	private static File getStorageRoot(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is not available.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}

	/**
	 * The app's private files dir (temporary zips, the decrypted database copy).
	 */
	public static File getAppDir(Context context) {
		return context.getFilesDir();
	}

	/**
	 * The dir of the DMSDatabase file (the app's database dir), created when missing.
	 */
	public static File getDatabaseDir(Context context) {
		File dir = context.getDatabasePath("DMSDatabase").getParentFile();
		dir.mkdirs();
		return dir;
	}
}
