/*
 * Public-field mirror of one stock lock row on top of BaseDto. Its dates are kept as strings, and
 * isLocked and lastLockedDate ride along beside the row's own columns.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.common.dto.db.BaseDto;

/**
 * A STOCK_LOCK row: the lock of a van's stock (objectType/objectId) for the day.
 */
public class StockLockDTO extends BaseDto {
	private static final long serialVersionUID = 1L;

	public long stockLockId;
	public int shopId;
	public int objectId;
	public int objectType;
	public int vanLock;
	public int status;
	public String approvedDate;
	public int active;
	public String createUser;
	public String updateUser;
	public String createDate;
	public String updateDate;
	public boolean isLocked;
	public String lastLockedDate;
}
