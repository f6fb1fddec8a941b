/*
 * Serializable bundle of session state: the user, the current visit, the location options and two
 * version strings. Callers change it through its setters and then call saveProfile, which writes
 * the whole object under one fixed key; nothing is persisted until that call.
 */
package com.jalrolix.common.global;

import com.jalrolix.common.dto.ProfileOptions;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.utils.AppUtils;

import java.io.Serializable;

/**
 * The profile GlobalInfo keeps for the session: the logged-in user, the customer visit in progress
 * and the device position. It is stored as "dmsProfile" (AppUtils.saveObject) so it survives a
 * restart.
 */
public class MainProfile implements Serializable {
	/**
	 * Kept fixed so that profiles stored earlier still deserialize; changing it makes previously
	 * saved profiles unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private static final String PROFILE_KEY = "dmsProfile";

	/**
	 * Starts as an empty StaffInfo, so getUserInfo returns null only if null was set.
	 */
	private StaffInfo userInfo = new StaffInfo();
	private UserSession visitSession;
	private boolean visiting;
	private ProfileOptions location = new ProfileOptions();
	private String softVersion = "1.0";
	private String dbVersion = "";

	public StaffInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(StaffInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * The customer visit in progress, null when there is none.
	 */
	public UserSession getVisitSession() {
		return visitSession;
	}

	public void setVisitSession(UserSession visitSession) {
		this.visitSession = visitSession;
	}

	public void setVisiting(boolean visiting) {
		this.visiting = visiting;
	}

	public ProfileOptions getLocation() {
		return location;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	/**
	 * Version of the downloaded database, sent at login so the server can tell a stale one.
	 */
	public String getDbVersion() {
		return dbVersion;
	}

	public void saveProfile() {
		AppUtils.saveObject(GlobalInfo.getInstance().getAppContext(), this, PROFILE_KEY);
	}
}
