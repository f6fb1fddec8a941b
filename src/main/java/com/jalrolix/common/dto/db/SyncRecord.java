/*
 * Plain holder of one sync-log row, mapped column for column by RecordDao's toContentValues and
 * readRow.
 */
package com.jalrolix.common.dto.db;

/**
 * A row of the sync log: a request body (requestData) waiting to be sent to the server or already
 * sent, with its state: "-1" built and not stored yet, "0" waiting, "1" sent and failed, "2" sent
 * and applied, "3" done, "4" already applied on the server (244).
 */
public class SyncRecord extends BaseDto {
	private static final long serialVersionUID = 1L;

	/**
	 * Text primary key of SYNC_LOG; RecordDao.insert fills it when it is empty.
	 */
	public String id;
	public String functionName;
	public String requestData;
	public String state;
	public String syncStatus;
	/**
	 * Not a stored column: RecordDao.getRecordSummary copies state here.
	 */
	public String statusValue;
	public String userId;
	public String staffId;
	public String staffCode;
	public String createDate;
	public String createUser;
	public String updateDate;
	public String updateUser;
	public int resend;
	/** 2 = refers to another log (tableId), 3 = sale order (tableId = order id). */
	public int logType;
	public String tableName;
	public String tableId;
	/**
	 * Not a stored column: RecordDao.getRecordSummary copies tableId here.
	 */
	public String objectId;
	/** 0 = send whatever the date; 1 = only on the server's day it was made, within timeTestOrder hours. */
	public int checkTime;
	/** 1 = send whatever the date; 2 = resent as action 21, the others as 22; 4 = GPS position batch. */
	public int syncType;
	public int referenceType;
	public String referenceId;
}
