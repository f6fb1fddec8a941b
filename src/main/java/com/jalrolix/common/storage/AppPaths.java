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
	public static final String ROOT_PATH = getStorageRoot(GlobalInfo.getInstance()).getAbsolutePath() + "/";

	/** Downloaded and taken images. */
	public static final String IMAGE_DIR = ROOT_PATH + "images";

	/** Downloaded files (user manual, FAQ, saved photos). */
	public static final String downloadDir = ROOT_PATH + "download";

	private static File getStorageRoot(Context context) {
		File dir = context.getExternalFilesDir(null);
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
