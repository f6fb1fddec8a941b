/*
 * Holds one session's upload bookkeeping in public instance collections, and two blocking network
 * steps. login posts the parameters as JSON and, on errorCode 200, keeps the token that later
 * calls use. downloadDatabase saves a zip to a temp file and extracts only the DMSDatabase entry
 * beside the live file. Only then does it close the open database and swap the file in, so a
 * failed download leaves the current data untouched.
 */
package com.jalrolix.common.util;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.ServerConfig;
import com.jalrolix.common.http.ApiClient;
import com.jalrolix.common.request.BaseRequest;
import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.core.net.event.RequestWrapper;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.lib.net.http.HttpRequest;
import com.jalrolix.lib.net.http.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Sync state kept in GlobalInfo (the sale orders and feedback being uploaded), and the two calls
 * that start a session: login and the download of the staff's database.
 */
public class SyncManager {
	/**
	 * Name of the zip entry that holds the database; every other entry is skipped.
	 */
	private static final String DATABASE_ENTRY = "DMSDatabase";

	/** Ids of the sale orders whose upload has not been answered yet, and the orders by id. */
	public final ArrayList<String> uploadingIds = new ArrayList<String>();
	public final HashMap<String, Object> uploadingItems = new HashMap<String, Object>();
	/** Ids of the feedback whose upload has not been answered yet, and the feedback by id. */
	public final ArrayList<String> feedbackIds = new ArrayList<String>();
	public final HashMap<String, Object> feedbackItems = new HashMap<String, Object>();

	/**
	 * Posts userController/login with the key/value Vector (userName, password = the stored
	 * CryptoHelper.sha256Hex(plain, lower(userName)), isRemember, deviceIMEI, loginPhoneModel,
	 * softVersion, dbVersion, platform ...) and returns the reply: result {errorCode, errorMessage},
	 * staffInfo, serverDate, token and the settings. On errorCode 200 the token is kept for every
	 * later request. Blocks: call it off the main thread. No answer from the server throws.
	 */
	public static JsonMap login(Vector<?> params) throws IOException {
		HttpRequest request = new HttpRequest();
		request.setBaseUrl(ServerConfig.getSynchronizerBase());
		request.setPath("userController/login");
		request.setMethod("POST");
		request.setContentType("application/json; charset=UTF-8");
		request.setData(JsonUtils.toJson(params));
		NetworkEvent answer = ApiClient.getInstance().send(request, BaseRequest.HALF_MINUTE_MILLIS);
		// Any event other than a RequestWrapper counts as no answer; its type and message go into
		// the exception.
		if (!(answer instanceof RequestWrapper)) {
			throw new IOException("login failed: " + answer.getType() + " " + answer.getMessage());
		}
		JsonMap reply = new JsonMap(answer.getBody());
		// Only errorCode 200 stores the token; the reply is returned for any code, so the caller
		// reads errorCode and errorMessage itself.
		if (reply.getObject("result").getInt("errorCode") == 200) {
			ApiClient.getInstance().setToken(reply.getString("token"));
		}
		return reply;
	}

	/**
	 * Downloads the staff's database (syncController/downloadDatabase, a zip holding one SQLite
	 * file named DMSDatabase) to filesDir/temp.zip and unpacks it over the file DatabaseManager
	 * opens, closing the open database first. Needs the session of login. Blocks: call it off the
	 * main thread. A refused or broken download throws and leaves the old database in place.
	 */
	public static void downloadDatabase(String staffId) throws IOException {
		File zip = new File(GlobalInfo.getInstance().getAppContext().getFilesDir(), "temp.zip");
		HttpURLConnection conn = ApiClient.getInstance().open(ServerConfig.getSynchronizerBase()
				+ "syncController/downloadDatabase?staffId=" + staffId, BaseRequest.ONE_HOUR_MILLIS);
		try {
			String type = conn.getContentType();
			// The body counts as the database only with status 200 and a content type that starts
			// with application/zip; anything else, such as an error page, is read as text into the
			// exception.
			if (conn.getResponseCode() != 200 || type == null || !type.startsWith("application/zip")) {
				throw new IOException("database download refused: " + conn.getResponseCode() + " "
						+ readText(conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()));
			}
			// copy closes both streams, so the zip file is complete before it is reopened below.
			copy(conn.getInputStream(), new FileOutputStream(zip));
		} finally {
			conn.disconnect();
		}

		File target = new File(DatabaseManager.getDatabasePath());
		// Unpacking to a sibling .part file leaves the live database intact until the whole entry
		// has been written.
		File unpacked = new File(target.getPath() + ".part");
		target.getParentFile().mkdirs();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		boolean found = false;
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				// Entries are matched by exact name; only the first DMSDatabase entry is taken.
				if (DATABASE_ENTRY.equals(entry.getName())) {
					OutputStream out = new FileOutputStream(unpacked);
					byte[] chunk = new byte[8192];
					try {
						for (int n; (n = in.read(chunk)) != -1; ) {
							out.write(chunk, 0, n);
						}
					} finally {
						out.close();
					}
					found = true;
					break;
				}
			}
		} finally {
			in.close();
		}
		if (!found) {
			throw new IOException("no " + DATABASE_ENTRY + " in the download");
		}
		// The open database is closed only after extraction succeeded, so that its file can be
		// deleted and replaced.
		if (DatabaseManager.getDatabase() != null) {
			DatabaseManager.getInstance().closeDatabase();
		}
		// Reads as (target exists and cannot be deleted) or (rename fails); the rename is tried
		// only when the target is missing or was deleted.
		if (target.exists() && !target.delete() || !unpacked.renameTo(target)) {
			throw new IOException("cannot replace " + target);
		}
		// The zip is removed only after a successful swap; a later download overwrites any zip
		// left behind by an earlier throw.
		zip.delete();
	}

	/**
	 * Both streams are closed on exit, including when reading or writing throws.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1; ) {
				out.write(chunk, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static String readText(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		copy(in, text);
		return text.toString("UTF-8");
	}
}
