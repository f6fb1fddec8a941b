/*
 * Holds the server list and the current server in static fields; both are filled lazily on first
 * use and guarded by the class lock. getRelServer resolves the current server once and keeps it.
 * applyServer replaces it and also pushes its URL to ApiClient and its host to the map tile
 * configuration, so all three point at the same server. The URL getters derive everything from
 * getRelServer each time they are called.
 */
package com.jalrolix.common.global;

import com.google.gson.Gson;
import com.jalrolix.common.http.ApiClient;
import com.jalrolix.function.dto.view.ServerInfo;
import com.jalrolix.utils.DebugLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The servers the app can talk to. The list ships in the app's assets (servers.json, a JSON array
 * of ServerInfo); the entry marked selected, else the first, is used until applyServer picks
 * another. Every URL of the sales backend is built from that server's base URL.
 */
public class ServerConfig {
	private static final String SERVER_LIST_ASSET = "servers.json";

	private static ArrayList<ServerInfo> serverList;
	private static ServerInfo currentServer;

	public static synchronized ArrayList<ServerInfo> getServerList() {
		// Loaded only once. A failed read leaves an empty list that stays cached, so the asset is
		// not read again until the process restarts.
		if (serverList == null) {
			serverList = new ArrayList<ServerInfo>();
			try {
				Reader reader = new InputStreamReader(GlobalInfo.getInstance().getAppContext().getAssets()
						.open(SERVER_LIST_ASSET), "UTF-8");
				try {
					serverList.addAll(Arrays.asList(new Gson().fromJson(reader, ServerInfo[].class)));
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				DebugLog.logStackTrace(e);
			}
		}
		return serverList;
	}

	/**
	 * The server in use: the one applied last, else the selected list entry, else the first.
	 */
	public static synchronized ServerInfo getRelServer() {
		// With an empty list currentServer stays null, and the lookup is repeated on the next
		// call.
		if (currentServer == null) {
			ArrayList<ServerInfo> servers = getServerList();
			for (ServerInfo server : servers) {
				if (server.isSelected()) {
					currentServer = server;
					break;
				}
			}
			if (currentServer == null && !servers.isEmpty()) {
				currentServer = servers.get(0);
			}
		}
		return currentServer;
	}

	/** Base URL of the sales backend (JSON calls, snapshot, uploads), ending in "/". */
	public static String getSynchronizerBase() {
		return getRelServer().getServerUrl();
	}

	/** Base of the stored photos (album, customer and feedback images). */
	public static String getSyncUrl() {
		return getSynchronizerBase() + "files/";
	}

	/** Base of product images and downloadable files. */
	public static String getNativeLibsUrl() {
		return getSynchronizerBase() + "files/";
	}

	/**
	 * Switches every later request to this server.
	 */
	public static synchronized void applyServer(ServerInfo server) {
		currentServer = server;
		ApiClient.getInstance().setBaseUrl(server.getServerUrl());
		// the map service is reached on the same host
		android.net.Uri mapServer = android.net.Uri.parse(server.getServerUrl());
		com.jalrolix.maps.tile.MapConfig.configure(mapServer.getScheme(), mapServer.getHost(),
				mapServer.getPort() > 0 ? mapServer.getPort() : ("https".equalsIgnoreCase(mapServer.getScheme()) ? 443 : 80));
	}

	/**
	 * Switches to the server at baseUrl (ending in "/"), e.g. the stand-in's actual address.
	 */
	public static void applyServer(String baseUrl) {
		applyServer(new ServerInfo(baseUrl, baseUrl));
	}
}
