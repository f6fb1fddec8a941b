/*
 * Turns the login reply's staffInfo object into flat fields. The JsonMap is round-tripped through
 * its text into an org.json JSONObject, and each key is read with a fallback, usually the field's
 * current default. Several fallbacks use values read just before them, so the order of the
 * assignments matters. The groupList array then becomes ShopInfo entries, the entry of the current
 * group and a joined list of group names.
 */
package com.jalrolix.common.dto.db;

import com.jalrolix.data.json.core.JsonMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The logged-in user: account, staff, role, shop and staff group, as the login reply's
 * "staffInfo" object gives them, plus the device-side login state (1 logged in to the server, 0
 * not).
 */
public class StaffInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int userId;
	public String userName = "";
	public String userCode = "";
	public String password = "";
	public int staffId;
	public String staffCode = "";
	public String staffName = "";
	public int staffType;
	public String staffTypeName = "";
	public int roleType;
	public int roleId;
	public String shopId = "";
	public String shopCode = "";
	public String shopName = "";
	public String shopIdProfile = "";
	public double shopLat;
	public double shopLng;
	public int shopMode;
	public ShopInfo shopInfo;
	public String selectedShopId = "";
	public long staffOwnerId;
	public String groupId = "";
	public String staffGroupId = "";
	public ArrayList<ShopInfo> groupList = new ArrayList<ShopInfo>();
	public String groupNames = "";
	public int chanelType;
	public int chanelObjectType = -1;
	public String chanelTypeCode = "";
	public String saleTypeCode = "";
	public int latitude;
	public String longitude = "0";
	public String displayName = "";
	public String loginDate = "";
	private int loginState;

	public StaffInfo() {
	}

	/**
	 * Reads the login reply's staffInfo object; keys it lacks keep the defaults. groupList holds
	 * {groupId, groupName, shopId, shopCode, shopName} entries.
	 */
	public StaffInfo(JsonMap json) {
		JSONObject o = new JSONObject();
		try {
			o = new JSONObject(json.toString());
		} catch (Exception e) {
			// an unreadable object leaves every field at its default
		}
		id = o.optInt("id", id);
		userId = o.optInt("userId", userId);
		userName = o.optString("userName", userName);
		userCode = o.optString("userCode", userCode);
		staffId = o.optInt("staffId", staffId);
		staffCode = o.optString("staffCode", staffCode);
		staffName = o.optString("staffName", staffName);
		staffType = o.optInt("staffType", staffType);
		staffTypeName = o.optString("staffTypeName", staffTypeName);
		roleType = o.optInt("roleType", roleType);
		roleId = o.optInt("roleId", roleId);
		shopId = o.optString("shopId", shopId);
		shopCode = o.optString("shopCode", shopCode);
		shopName = o.optString("shopName", shopName);
		// Falls back to the shopId read above, not to an empty string. For example, a reply with
		// shopId "12" and no shopIdProfile gives "12".
		shopIdProfile = o.optString("shopIdProfile", shopId);
		shopLat = o.optDouble("shopLat", shopLat);
		shopLng = o.optDouble("shopLng", shopLng);
		shopMode = o.optInt("shopMode", shopMode);
		// staffOwnerId comes from "staffOwnerId", otherwise from "ownerId", otherwise it stays 0.
		staffOwnerId = o.optLong("staffOwnerId", o.optLong("ownerId", staffOwnerId));
		groupId = o.optString("groupId", groupId);
		// A missing staffGroupId takes the groupId read on the previous line.
		staffGroupId = o.optString("staffGroupId", groupId);
		chanelType = o.optInt("chanelType", chanelType);
		chanelObjectType = o.optInt("chanelObjectType", chanelObjectType);
		chanelTypeCode = o.optString("chanelTypeCode", chanelTypeCode);
		saleTypeCode = o.optString("saleTypeCode", saleTypeCode);
		latitude = o.optInt("latitude", latitude);
		longitude = o.optString("longitude", longitude);
		displayName = o.optString("displayName", staffName);
		loginDate = o.optString("loginDate", loginDate);
		JSONArray groups = o.optJSONArray("groupList");
		// Without a groupList array, the list and groupNames keep their empty defaults and
		// shopInfo stays null.
		if (groups != null) {
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.optJSONObject(i);
				if (g == null) {
					continue;
				}
				ShopInfo shop = new ShopInfo();
				shop.groupId = g.optString("groupId", "");
				shop.name = g.optString("groupName", "");
				// A group entry that omits its shop keys inherits the user's shop id, code, name
				// and mode read above.
				shop.shopId = g.optString("shopId", shopId);
				shop.code = g.optString("shopCode", shopCode);
				shop.shopName = g.optString("shopName", shopName);
				shop.shopMode = g.optInt("shopMode", shopMode);
				groupList.add(shop);
				// shopInfo ends as the last entry whose groupId equals the user's groupId, and
				// stays null when none matches.
				if (shop.groupId.equals(groupId)) {
					shopInfo = shop;
				}
				// Names are joined with ", " in array order, so groups "North" and "South" give
				// "North, South". Array items that are not objects are skipped and add nothing.
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(shop.name);
			}
			groupNames = names.toString();
		}
	}

	public int getLoginState() {
		return loginState;
	}

	/**
	 * The reply never fills this field; only setLoginState changes it, starting from 0 on a new
	 * object.
	 */
	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}
}
