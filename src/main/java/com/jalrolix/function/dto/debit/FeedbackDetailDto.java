/*
 * Holds one reply on a problem, filled from a database cursor and written back as a
 * FEEDBACK_DETAIL insert. loadFromCursor reads the detail columns plus an optional staff name.
 * buildInsertQuery writes only the stored columns, so name, staffCode, userId, roleId, actionType
 * and notifyType never reach the insert.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;

/**
 * A FEEDBACK_DETAIL row: one reply or comment on a problem, with the name of the staff who wrote
 * it.
 */
public class FeedbackDetailDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	public String feedbackDetailId;
	public long feedbackId;
	public String shopId;
	public String content;
	/** Who wrote it: 1 the sales staff's side, 2 the supervisor's side. */
	public int type;
	/** The status the reply gave the problem (0 reopened, 1 open, 2 done, 3 closed). */
	public int result;
	public long createUserId;
	public String createDate;
	public String name;
	public String staffCode;
	public long userId;
	public long roleId;
	public int actionType;
	public int notifyType;

	public FeedbackDetailDto() {
		super();
	}

	@Override
	public void loadFromCursor(Cursor c) {
		// These columns are read without checking that they exist, so the cursor's query has to
		// select all of them.
		feedbackDetailId = c.getString(c.getColumnIndex("FEEDBACK_DETAIL_ID"));
		feedbackId = c.getLong(c.getColumnIndex("FEEDBACK_ID"));
		shopId = c.getString(c.getColumnIndex("SHOP_ID"));
		createUserId = c.getLong(c.getColumnIndex("CREATE_USER_ID"));
		content = c.getString(c.getColumnIndex("CONTENT"));
		createDate = c.getString(c.getColumnIndex("CREATE_DATE"));
		result = c.getInt(c.getColumnIndex("RESULT"));
		type = c.getInt(c.getColumnIndex("TYPE"));
		// STAFF_NAME is optional: when the cursor has no such column, name is set to null.
		int i = c.getColumnIndex("STAFF_NAME");
		name = i >= 0 ? c.getString(i) : null;
	}

	/**
	 * The FEEDBACK_DETAIL insert of this row.
	 */
	@Override
	public JsonMap buildInsertQuery() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.INSERT);
		json.put("tableName", "FEEDBACK_DETAIL");
		JsonList params = new JsonList();
		// The detail id goes as the key parameter, unlike the other columns; feedbackDetailId is
		// text, so the caller supplies the id as a string.
		params.add(ViewUtils.buildKeyParam("FEEDBACK_DETAIL_ID", feedbackDetailId, null));
		params.add(ViewUtils.buildParam("FEEDBACK_ID", feedbackId, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
		params.add(ViewUtils.buildParam("CONTENT", content, null));
		params.add(ViewUtils.buildParam("TYPE", type, null));
		params.add(ViewUtils.buildParam("RESULT", result, null));
		params.add(ViewUtils.buildParam("CREATE_USER_ID", createUserId, null));
		params.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
		json.put("listParam", params);
		return json;
	}
}
