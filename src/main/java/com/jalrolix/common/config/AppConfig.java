/*
 * Process-wide settings shared by the screens: fixed markers and paths, flags that callers set
 * directly, and the screen-size switch that applyConfig derives from the device configuration. The
 * fields are plain statics with no locking. BASE_LINK_URL is built when the class is first loaded,
 * so GlobalInfo's instance must already answer getFilesDir at that point.
 */
package com.jalrolix.common.config;

import java.io.File;

import android.content.res.Configuration;

import com.jalrolix.common.global.GlobalInfo;

/**
 * App-wide switches and shared state.
 */
public class AppConfig {

	/** Marker of a setting the server left unset: the text of Long.MIN_VALUE. */
	public static final String MIN_LONG_STRING = "-9223372036854775808";

	/**
	 * File holding the server the user chose in LinkServersPopup, as encrypted JSON (see
	 * CryptoHelper.encryptFile / decryptFile).
	 */
	public static final String BASE_LINK_URL = new File(GlobalInfo.getInstance().getFilesDir(), "server_link").getAbsolutePath();

	/** Debug behaviour of the position screens; off in this build. */
	public static boolean DEBUG_ENABLED = false;

	/** Whether the product media viewers animate their page changes. */
	public static boolean ANIMATIONS_ENABLED = false;

	/** Media type (0 image, 1 video) of the product media shown last. */
	public static int CURRENT_MODE = 0;

	/** State of the location update screens (0 idle, 1 updating). */
	public static int CURRENT_SESSION_STATE = 0;

	/**
	 * The large-screen layouts are in use: the wide list rows with column headers, the tablet
	 * headers and titles. Set by applyConfig from the screen size.
	 */
	private static boolean largeLayout = false;

	/** The KPI report of the old form. */
	private static boolean oldReport = false;

	/**
	 * Reads the switches that depend on the device: a large or extra-large screen uses the
	 * large-screen layouts.
	 */
	public static void applyConfig(Configuration config) {
		// The mask keeps only the size bits of screenLayout and drops the other flags packed into
		// the same int.
		int size = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Size values rise with the screen. Normal (2) stays false, large (3) and xlarge (4) turn
		// the large layouts on, and undefined (0) stays false.
		largeLayout = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * True when the large-screen layouts are in use (see applyConfig).
	 */
	public static boolean isMockEnabled() {
		return largeLayout;
	}

	public static boolean isOldReport() {
		return oldReport;
	}
}
