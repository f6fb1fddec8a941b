/*
 * Serializable problem record with public fields, plus buildUpdateQuery, which turns a status
 * change into one UPDATE statement for FEEDBACK keyed by FEEDBACK_ID. Only the status, done date,
 * update count, update user and update date are written; content, remark and the rest are left as
 * they are in the table. detail is not used by the query and starts null.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.common.dto.db.BaseDto.OperationType;
import com.jalrolix.common.dto.db.BaseDto.SpecialValue;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;

import java.io.Serializable;

/**
 * A problem raised on a customer or a staff (FEEDBACK) as the problem screens show it: who must act
 * (staff), for which customer, the type, the content, the dates and status (1 open, 2 done by the
 * staff, 3 closed by the supervisor), who created it and who updated it last. detail holds the reply
 * (FEEDBACK_DETAIL) written with the current change, if any.
 */
public class FeedbackDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public long id;
	public long shopId;
	public long staffId;
	public String staffCode;
	public String staffName;
	public String customerCode;
	public String customerName;
	public String shopName;
	public String address;
	public String areaAddress;
	public String streetAddress;
	public String houseNumber;
	public String street;
	public String district;
	public String province;

	public String typeName;
	public String detailCode;
	public String detailName;
	public String content;
	public String remark;
	/** 1 open, 2 done by the staff, 3 closed by the supervisor. */
	public int status;
	public String statusCode;
	public int statusValue;
	/** Who acted last: 1 created, 2 done by the staff, 3 done by the supervisor. */
	public int feedbackType;

	public String createDate;
	public String remindDate;
	public String doneDate;
	public String updateDate;
	/** NUM_UPDATE: how many times the problem was reopened or updated. */
	public int updateCount;

	public long createUserId;
	public String creatorCode;
	public String creatorName;
	public long loginStaffId;
	public String userName;
	public String userDetail;
	public long updateStaffId;
	public String updateUser;
	public long roleId;
	public String reportCode;
	public boolean canDelete;

	public FeedbackDetailDto detail;

	/**
	 * The FEEDBACK update of a problem whose status changed: status, done date, update count and
	 * who updated it.
	 */
	public JsonMap buildUpdateQuery(FeedbackDto dto) {
		// Reads every value from the dto argument, not from this object, so the problem to update
		// is the one passed in.
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "FEEDBACK");
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("STATUS", dto.status, null));
		// A null or empty done date is sent as the SpecialValue.NULL marker with empty text, so no
		// empty string is written as the done date.
		if (dto.doneDate == null || dto.doneDate.length() == 0) {
			params.add(ViewUtils.buildParam("DONE_DATE", "", SpecialValue.NULL.toString()));
		} else {
			params.add(ViewUtils.buildParam("DONE_DATE", dto.doneDate, null));
		}
		// The caller sets the new count; it is written as given, not incremented here.
		params.add(ViewUtils.buildParam("NUM_UPDATE", dto.updateCount, null));
		params.add(ViewUtils.buildParam("UPDATE_USER", dto.updateUser, null));
		params.add(ViewUtils.buildParam("UPDATE_DATE", dto.updateDate, null));
		json.put("listParam", params);
		JsonList where = new JsonList();
		where.add(ViewUtils.buildParam("FEEDBACK_ID", dto.id, null));
		// Limits the update to the row whose FEEDBACK_ID is dto.id, so the id must be set.
		json.put("listWhereParam", where);
		return json;
	}
}
