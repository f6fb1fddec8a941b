/*
 * Builds the FEEDBACK inserts for a new problem. A staff member's own problem uses
 * buildFeedbackMap with one id. A supervisor's problem uses buildFeedbackList, which gives each
 * staff member in staffIds a row of its own with the next id. Both go through the private builder,
 * so every row has the same shop, customer, type, text, status and dates.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A new problem (FEEDBACK) on a customer: its type, text and remind date, raised by a staff member
 * for himself (staffId) or by a supervisor for several staff members (staffIds, one row each with
 * consecutive ids from feedbackId).
 */
public class FeedbackRequest extends BaseDto {
	private static final long serialVersionUID = 1L;

	public long feedbackId;
	public String shopId;
	public int staffId;
	public List<String> staffIds;
	public String customerId;
	public String problemType;
	public String content;
	public int status;
	public String remindDate;
	public int flag;
	public int dataType;
	public int createUserId;
	public String createDate;

	public FeedbackRequest() {
		super(Table.FEEDBACK_TABLE);
	}

	/**
	 * The FEEDBACK insert of the problem for its own staff member, with id feedbackId.
	 */
	public JsonMap buildFeedbackMap(long feedbackId) {
		// staffId is an int and is sent as its text, the same form as the entries of staffIds.
		return buildFeedbackMap(feedbackId, String.valueOf(staffId));
	}

	private JsonMap buildFeedbackMap(long feedbackId, String staff) {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.INSERT);
		json.put("tableName", "FEEDBACK");
		JsonList params = new JsonList();
		params.add(ViewUtils.buildKeyParam("FEEDBACK_ID", feedbackId, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
		params.add(ViewUtils.buildParam("STAFF_ID", staff, null));
		// CUSTOMER_ID is left out entirely when no customer is set, instead of being sent as null.
		if (customerId != null) {
			params.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
		}
		params.add(ViewUtils.buildParam("TYPE", problemType, null));
		params.add(ViewUtils.buildParam("CONTENT", content, null));
		params.add(ViewUtils.buildParam("STATUS", status, null));
		params.add(ViewUtils.buildParam("REMIND_DATE", remindDate, null));
		// A new problem always starts with NUM_UPDATE 0.
		params.add(ViewUtils.buildParam("NUM_UPDATE", 0, null));
		params.add(ViewUtils.buildParam("CREATE_USER_ID", createUserId, null));
		params.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
		json.put("listParam", params);
		return json;
	}

	/**
	 * One FEEDBACK insert per staff member of staffIds, with ids from feedbackId up.
	 */
	public List<JsonMap> buildFeedbackList(long feedbackId) {
		List<JsonMap> list = new ArrayList<JsonMap>();
		long id = feedbackId;
		// staffIds must be set. With feedbackId 500 and three staff members the rows get ids 500,
		// 501 and 502; an empty list gives no rows and uses no ids.
		for (String staff : staffIds) {
			list.add(buildFeedbackMap(id++, staff));
		}
		return list;
	}
}
