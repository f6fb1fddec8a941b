/*
 * Holds one position recorded for a customer and turns it into a single CUSTOMER_POSITION_LOG
 * insert. Every field is written as one column, in field order, with no defaults filled in. The
 * caller must therefore set staff, routing, coordinates and createDate before calling
 * buildInsertQuery.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;

/**
 * A CUSTOMER_POSITION_LOG row: a position set for a customer, by whom, on which routing, and what
 * it refers to.
 */
public class CustomerPositionLog extends BaseDto {
	private static final long serialVersionUID = 1L;

	public long customerId;
	public String customerCode;
	public int staffId;
	public String staffCode;
	public String shopId;
	public long routingId;
	/**
	 * Coordinates are plain doubles, so a row never given a position is written as 0, 0.
	 */
	public double lat;
	public double lng;
	public long objectType;
	public long refId;
	public String createDate;

	public CustomerPositionLog() {
		super();
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	public JsonMap buildInsertQuery() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.INSERT);
		json.put("tableName", "CUSTOMER_POSITION_LOG");
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
		params.add(ViewUtils.buildParam("CUSTOMER_CODE", customerCode, null));
		params.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
		params.add(ViewUtils.buildParam("STAFF_CODE", staffCode, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
		params.add(ViewUtils.buildParam("ROUTING_ID", routingId, null));
		params.add(ViewUtils.buildParam("LAT", lat, null));
		params.add(ViewUtils.buildParam("LNG", lng, null));
		// objectType and refId together say what the position refers to; both are sent as they
		// are, 0 when unset.
		params.add(ViewUtils.buildParam("OBJECT_TYPE", objectType, null));
		params.add(ViewUtils.buildParam("REF_ID", refId, null));
		params.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
		json.put("listParam", params);
		return json;
	}
}
