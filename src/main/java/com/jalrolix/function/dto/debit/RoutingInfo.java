/*
 * Describes a customer's routing and builds the update that sets the STATUS of the customer's
 * ROUTING_CUSTOMER row to type.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.common.dto.db.BaseDto;

import java.io.Serializable;

/**
 * The routing a customer is visited on (its id and code), or, when a customer is taken off a
 * routing, the ROUTING_CUSTOMER row (routingId) and its new STATUS (type: 1 on the routing, 0 off).
 */
public class RoutingInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public long routingId;
	public String routingCode;
	public long customerId;
	public int type;

	/**
	 * The STATUS of the customer's ROUTING_CUSTOMER row (ROUTING_CUSTOMER_ID routingId).
	 */
	public JsonMap buildRoutingMap() {
		JsonMap json = new JsonMap();
		// The operation type is the one BaseDto declares, though this class does not extend
		// BaseDto.
		json.put("type", BaseDto.OperationType.UPDATE);
		json.put("tableName", "ROUTING_CUSTOMER");
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("STATUS", type, null));
		json.put("listParam", params);
		// The row is matched on both ROUTING_CUSTOMER_ID, taken from routingId, and CUSTOMER_ID,
		// so both must refer to the same row.
		JsonList where = new JsonList();
		where.add(ViewUtils.buildKeyParam("ROUTING_CUSTOMER_ID", routingId, null));
		where.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
		json.put("listWhereParam", where);
		return json;
	}
}
