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
	public String feedbackId;
	public String shopId;
	public String content;
	public String type;
	public String result;
	public String createUserId;
	public String createDate;
	public String name;

	public FeedbackDetailDto() {
		super();
	}

	@Override
	public void loadFromCursor(Cursor c) {
		feedbackDetailId = c.getString(c.getColumnIndex("FEEDBACK_DETAIL_ID"));
		feedbackId = c.getString(c.getColumnIndex("FEEDBACK_ID"));
		shopId = c.getString(c.getColumnIndex("SHOP_ID"));
		createUserId = c.getString(c.getColumnIndex("CREATE_USER_ID"));
		content = c.getString(c.getColumnIndex("CONTENT"));
		createDate = c.getString(c.getColumnIndex("CREATE_DATE"));
		result = c.getString(c.getColumnIndex("RESULT"));
		type = c.getString(c.getColumnIndex("TYPE"));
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
