/*
 * Records a change to a customer and produces the two server statements it implies: an insert into
 * CUSTOMER_HISTORY and an update of the CUSTOMER row's STATUS. create stamps the row with the
 * logged-in user's staff, shop and name and the current time. Both builders reuse those values, so
 * the history row and the customer update carry the same user and timestamp. setCustomerId can
 * fill in the customer after create when its id is only known later.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;

/**
 * A CUSTOMER_HISTORY row: a change of a customer (its new status or type, with what it refers to)
 * made by the user now.
 */
public class CustomerHistory extends BaseDto {
	private static final long serialVersionUID = 1L;

	public long customerId;
	public String content;
	public int status;
	public int type;
	public String staffId;
	public String shopId;
	public String createUser;
	public String createDate;

	public CustomerHistory() {
		super();
	}

	/**
	 * The change of a customer to status (or type) status; content is what it refers to (a code or
	 * id), kept as text.
	 */
	public static CustomerHistory create(long customerId, Object content, int status) {
		CustomerHistory history = new CustomerHistory();
		history.customerId = customerId;
		// A null content stays null rather than becoming the text "null"; any other object is
		// stored as its String.valueOf text, e.g. a long 42 becomes "42".
		history.content = content == null ? null : String.valueOf(content);
		history.status = status;
		// type always takes the same value as status here.
		history.type = status;
		// User details come from the global profile, so create needs that profile loaded; staffId
		// is turned into text to fit the String field.
		history.staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
		history.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
		history.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
		// This one timestamp serves as FROM_DATE and CREATE_DATE in the insert and as UPDATE_DATE
		// in buildUpdateMap.
		history.createDate = DateUtils.getCurrentDateTime();
		return history;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	/**
	 * The history row.
	 */
	@Override
	public JsonMap buildInsertQuery() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.INSERT);
		json.put("tableName", "CUSTOMER_HISTORY");
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
		params.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
		params.add(ViewUtils.buildParam("TYPE", type, null));
		params.add(ViewUtils.buildParam("STATUS", status, null));
		params.add(ViewUtils.buildParam("CONTENT", content, null));
		params.add(ViewUtils.buildParam("FROM_DATE", createDate, null));
		params.add(ViewUtils.buildParam("CREATE_USER", createUser, null));
		params.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
		json.put("listParam", params);
		return json;
	}

	/**
	 * The change applied to the customer: its STATUS.
	 */
	public JsonMap buildUpdateMap() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "CUSTOMER");
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("STATUS", status, null));
		params.add(ViewUtils.buildParam("UPDATE_USER", createUser, null));
		params.add(ViewUtils.buildParam("UPDATE_DATE", createDate, null));
		json.put("listParam", params);
		JsonList where = new JsonList();
		where.add(ViewUtils.buildKeyParam("CUSTOMER_ID", customerId, null));
		json.put("listWhereParam", where);
		return json;
	}
}
