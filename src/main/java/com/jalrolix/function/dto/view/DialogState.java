/*
 * Holds the stock lock both as a request to send and as state to read. buildJsonList turns only
 * the first nine fields into one INSERT statement for STOCK_LOCK; the lock and return flags below
 * are never written by it. Fill the fields before the call, because it reads them at call time.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;

import java.io.Serializable;

/**
 * The van stock lock: the lock request a salesman sends (a STOCK_LOCK row: shop, staff as object
 * of type lockType, VANLOCK lockStatus, STATUS approveStatus, ACTIVE activeStatus, made at
 * lockDate by userName) and the lock and return state the screens read from GlobalInfo.getCfView().
 */
public class DialogState implements Serializable {
	private static final long serialVersionUID = 1L;

	public long stockLockId;
	public int shopId;
	public int staffId;
	public int lockType;
	public int lockStatus;
	public int approveStatus;
	public int activeStatus;
	public String userName;
	public String lockDate;

	public boolean allowStock;
	public boolean allowStockLock;
	public boolean stockLocked;
	public boolean lockConfirmed;
	public String lastLockDate;
	public boolean stockByShop;
	public boolean stockByStaff;
	public boolean returnEnabled;
	public boolean returnLocked;
	public String returnStartDate;

	/**
	 * The server statements of the lock: a new STOCK_LOCK row.
	 */
	public JsonList buildJsonList() {
		// Wraps the single statement in a list of one.
		JsonList list = new JsonList();
		JsonMap json = new JsonMap();
		json.put("type", BaseDto.OperationType.INSERT);
		json.put("tableName", "STOCK_LOCK");
		JsonList params = new JsonList();
		// The id is built with buildKeyParam rather than buildParam, as the key of the row, so
		// stockLockId must be set beforehand.
		params.add(ViewUtils.buildKeyParam("STOCK_LOCK_ID", stockLockId, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
		// The staff id is written as OBJECT_ID, with lockType as its OBJECT_TYPE.
		params.add(ViewUtils.buildParam("OBJECT_ID", staffId, null));
		params.add(ViewUtils.buildParam("OBJECT_TYPE", lockType, null));
		params.add(ViewUtils.buildParam("VANLOCK", lockStatus, null));
		params.add(ViewUtils.buildParam("STATUS", approveStatus, null));
		params.add(ViewUtils.buildParam("ACTIVE", activeStatus, null));
		params.add(ViewUtils.buildParam("CREATE_USER", userName, null));
		params.add(ViewUtils.buildParam("CREATE_DATE", lockDate, null));
		json.put("listParam", params);
		list.add(json);
		return list;
	}
}
