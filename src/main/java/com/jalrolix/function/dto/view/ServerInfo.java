/*
 * Serializable server entry whose fields Gson reads and writes. Every field except selected
 * carries @Expose, so a Gson set to honour only exposed fields skips selected. That flag marks the
 * current pick only in the in-memory list. The fields are private: the data fields are read
 * through getters and only selected has a setter.
 */
package com.jalrolix.function.dto.view;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One entry of the server list (assets/servers.json) or the server the user saved. The saved one
 * is read with only the @Expose fields.
 */
public class ServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	private String name;
	/** Base URL of the sales backend, ending in "/". */
	@Expose
	private String serverUrl;
	@Expose
	private String host;
	@Expose
	private String username;
	@Expose
	private String password;
	private boolean selected;

	public ServerInfo() {
	}

	/**
	 * Leaves host, username and password null and selected false.
	 */
	public ServerInfo(String name, String serverUrl) {
		this.name = name;
		this.serverUrl = serverUrl;
	}

	public String getName() {
		return name;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getHost() {
		return host;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
