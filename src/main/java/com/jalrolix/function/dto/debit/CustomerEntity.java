/*
 * Adds two statement builders to CustomerDto for writing a customer back after its position or
 * status changes, each stamped with the signed-in user and the current time. They write out the
 * same JSON layout as CustomerDto's private statement helper, with the where list keyed on
 * customerId.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;

/**
 * A stored customer as it is written back after a position or status change.
 */
public class CustomerEntity extends CustomerDto {
	private static final long serialVersionUID = 1L;

	/**
	 * Has the same effect as the inherited setter.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The customer row with its shop, position and status (inserted when the server lacks it).
	 */
	public JsonMap buildInsertJson() {
		JsonMap json = new JsonMap();
		// An INSERTORUPDATE with a where key that carries only code, shop, position and status,
		// plus the update stamp.
		json.put("type", OperationType.INSERTORUPDATE);
		json.put("tableName", "CUSTOMER");
		JsonList params = new JsonList();
		// CUSTOMER_ID goes into both the values and the where list.
		params.add(ViewUtils.buildKeyParam("CUSTOMER_ID", customerId, null));
		params.add(ViewUtils.buildParam("CUSTOMER_CODE", customerCode, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
		params.add(ViewUtils.buildParam("LAT", lat, null));
		params.add(ViewUtils.buildParam("LNG", lng, null));
		params.add(ViewUtils.buildParam("STATUS", status, null));
		params.add(ViewUtils.buildParam("UPDATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName, null));
		params.add(ViewUtils.buildParam("UPDATE_DATE", DateUtils.getCurrentDateTime(), null));
		json.put("listParam", params);
		JsonList where = new JsonList();
		where.add(ViewUtils.buildKeyParam("CUSTOMER_ID", customerId, null));
		json.put("listWhereParam", where);
		return json;
	}

	/**
	 * The status of the customer.
	 */
	public JsonMap buildUpdateJson() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "CUSTOMER");
		JsonList params = new JsonList();
		// Only the status and the update stamp are sent.
		params.add(ViewUtils.buildParam("STATUS", status, null));
		params.add(ViewUtils.buildParam("UPDATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName, null));
		params.add(ViewUtils.buildParam("UPDATE_DATE", DateUtils.getCurrentDateTime(), null));
		json.put("listParam", params);
		JsonList where = new JsonList();
		where.add(ViewUtils.buildKeyParam("CUSTOMER_ID", customerId, null));
		json.put("listWhereParam", where);
		return json;
	}
}
