/*
 * Holds one position fix and turns it into an insert statement for the server's STAFF_POSITION_LOG
 * table.
 */
package com.jalrolix.common.dto.db;

import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;

import java.io.Serializable;

/**
 * A position fix of the logged-in staff member, kept until the sync timer sends it as a
 * STAFF_POSITION_LOG row.
 */
public class PositionRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public int staffId;
	public String shopId;
	public double lat;
	public double lng;
	public float accuracy;
	public int battery;
	public String createDate;

	/**
	 * The STAFF_POSITION_LOG insert of this fix.
	 */
	public JsonMap toJsonMap() {
		JsonMap json = new JsonMap();
		// The operation enum itself goes in as the "type" value, the same shape UserSession uses
		// for its ACTION_LOG statements.
		json.put("type", BaseDto.OperationType.INSERT);
		json.put("tableName", "STAFF_POSITION_LOG");
		// Each column becomes one ViewUtils.buildParam entry with null as the third argument.
		// STAFF_POSITION_LOG_ID and SYN_STATE are not sent, and createDate is passed as given.
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
		params.add(ViewUtils.buildParam("LAT", lat, null));
		params.add(ViewUtils.buildParam("LNG", lng, null));
		params.add(ViewUtils.buildParam("ACCURACY", accuracy, null));
		params.add(ViewUtils.buildParam("BATTERY", battery, null));
		params.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
		json.put("listParam", params);
		return json;
	}
}
