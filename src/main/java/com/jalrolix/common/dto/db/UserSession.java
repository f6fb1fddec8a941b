/*
 * Holds one ACTION_LOG row and builds the JSON statements that send it to the server. Every insert
 * variant goes through insertParams. The update and note statements match the row by ACTION_LOG_ID
 * through a key parameter, so visitId must be set before any builder is called. When their own
 * field is empty, several columns fall back to other fields: the customer id, the object id and
 * type, and the note.
 */
package com.jalrolix.common.dto.db;

import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * An ACTION_LOG row: a salesman's visit to a customer (objectType 0, or 1 when the shop was
 * closed) from startTime to endTime at a position, with its note and closing code; or the action
 * record of an order (objectType 4, objectId = the order). The builders give its server
 * statements.
 */
public class UserSession extends BaseDto {
	private static final long serialVersionUID = 1L;

	/** ACTION_LOG_ID. */
	public long visitId;
	public String shopId;
	public int staffId;
	public String staffCode;
	public String staffName;
	public int userId;
	public CustomerDto customer = new CustomerDto();
	public String customerId;
	public String staffCustomerId;
	public long routingId;
	public String routingCode;
	public String objectId;
	public String objectType;
	public String objectCode;
	public int visitType;
	public String startTime;
	public String endTime;
	public String visitDate;
	public double latitude;
	public double longitude;
	public int isOr;
	/** Closing code of the visit (e.g. the shop-closed reason); "0" for a normal visit. */
	public String code;
	/** Reason typed when the visit was closed. */
	public String comment;
	/** Note taken during the visit. */
	public String note;
	public int status;
	public String statusCode;
	public String visitStatus;
	public String visitCode;
	public String updateDate;
	public String rawTime;
	public String formattedTime;
	public int flag;

	public UserSession() {
		// Every session is tied to the ACTION_LOG table from construction.
		super(Table.ACTION_LOG);
	}

	/**
	 * The visit is open: started and not ended.
	 */
	public boolean isActive() {
		return !StringUtils.isNullOrEmpty(startTime) && StringUtils.isNullOrEmpty(endTime);
	}

	/**
	 * Only endTime is checked, so a session with an end time counts as finished even when
	 * startTime is empty.
	 */
	public boolean isFinished() {
		return !StringUtils.isNullOrEmpty(endTime);
	}

	/**
	 * customerId wins when it is set; otherwise the id held by the customer object is used, turned
	 * into text.
	 */
	private String customerIdValue() {
		if (!StringUtils.isNullOrEmpty(customerId)) {
			return customerId;
		}
		return String.valueOf(customer.customerId);
	}

	private String objectTypeValue() {
		// An empty objectType falls back to visitType as text; for example, visitType 1 gives "1".
		return StringUtils.isNullOrEmpty(objectType) ? String.valueOf(visitType) : objectType;
	}

	private JsonList insertParams() {
		JsonList params = new JsonList();
		// ACTION_LOG_ID goes through buildKeyParam rather than buildParam, the same form the
		// update and note builders use in their where lists.
		params.add(ViewUtils.buildKeyParam("ACTION_LOG_ID", visitId, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
		params.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
		params.add(ViewUtils.buildParam("CUSTOMER_ID", customerIdValue(), null));
		params.add(ViewUtils.buildParam("ROUTING_ID", routingId, null));
		// OBJECT_ID defaults to the customer id, so a plain visit points at its customer.
		params.add(ViewUtils.buildParam("OBJECT_ID", StringUtils.isNullOrEmpty(objectId) ? customerIdValue() : objectId,
				null));
		params.add(ViewUtils.buildParam("OBJECT_TYPE", objectTypeValue(), null));
		params.add(ViewUtils.buildParam("START_TIME", startTime, null));
		// END_TIME is sent only when set, so an open visit is inserted without it and closed later
		// by buildUpdate.
		if (!StringUtils.isNullOrEmpty(endTime)) {
			params.add(ViewUtils.buildParam("END_TIME", endTime, null));
		}
		params.add(ViewUtils.buildParam("LAT", latitude, null));
		params.add(ViewUtils.buildParam("LNG", longitude, null));
		params.add(ViewUtils.buildParam("IS_OR", isOr, null));
		params.add(ViewUtils.buildParam("CODE", code, null));
		// A closing reason in comment replaces the note; the note is sent only when comment is
		// empty.
		params.add(ViewUtils.buildParam("NOTE", StringUtils.isNullOrEmpty(comment) ? note : comment, null));
		// CREATE_DATE repeats startTime, so it carries the start of the visit rather than the time
		// the statement was built.
		params.add(ViewUtils.buildParam("CREATE_DATE", startTime, null));
		return params;
	}

	/**
	 * The ACTION_LOG insert of this visit.
	 */
	public JsonMap buildInsert() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.INSERT);
		json.put("tableName", "ACTION_LOG");
		json.put("listParam", insertParams());
		return json;
	}

	/**
	 * The same insert, for the queryService path.
	 */
	public JsonMap buildServiceInsert() {
		return buildInsert();
	}

	/**
	 * The ACTION_LOG insert of the action record of an order (objectType 4): the staff, customer
	 * and order the action was made on.
	 */
	public JsonMap buildInsertRequest() {
		return buildInsert();
	}

	/**
	 * The action record of an order change (objectType "4", objectId the order, objectCode its
	 * number).
	 */
	public JsonMap buildOrderMap() {
		String visitCodeValue = code;
		// code is swapped for objectCode only while buildInsert runs, so CODE carries the order
		// number. It is then restored, leaving the visit's own code unchanged afterwards.
		code = objectCode;
		JsonMap json = buildInsert();
		code = visitCodeValue;
		return json;
	}

	/**
	 * The end of the visit: END_TIME, the closing code and reason, matched by ACTION_LOG_ID.
	 */
	public JsonMap buildUpdate() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "ACTION_LOG");
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("END_TIME", endTime, null));
		params.add(ViewUtils.buildParam("CODE", code, null));
		params.add(ViewUtils.buildParam("NOTE", StringUtils.isNullOrEmpty(comment) ? note : comment, null));
		// UPDATE_DATE is the end time of the visit, not the time of sending.
		params.add(ViewUtils.buildParam("UPDATE_DATE", endTime, null));
		json.put("listParam", params);
		JsonList where = new JsonList();
		where.add(ViewUtils.buildKeyParam("ACTION_LOG_ID", visitId, null));
		json.put("listWhereParam", where);
		return json;
	}

	/**
	 * The note of the visit, matched by ACTION_LOG_ID.
	 */
	public JsonMap buildNote() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "ACTION_LOG");
		JsonList params = new JsonList();
		// Only NOTE is sent here; unlike buildUpdate and the insert, comment is not used.
		params.add(ViewUtils.buildParam("NOTE", note, null));
		json.put("listParam", params);
		JsonList where = new JsonList();
		where.add(ViewUtils.buildKeyParam("ACTION_LOG_ID", visitId, null));
		json.put("listWhereParam", where);
		return json;
	}

	/**
	 * The update statements of several visits.
	 */
	public JsonList buildList(ArrayList<UserSession> sessions) {
		JsonList list = new JsonList();
		for (UserSession session : sessions) {
			// Uses each listed session's own fields, never this object's; an empty list gives an
			// empty JsonList.
			list.add(session.buildUpdate());
		}
		return list;
	}
}
