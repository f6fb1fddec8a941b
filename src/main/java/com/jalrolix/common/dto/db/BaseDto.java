/*
 * Carries three settings for a row: its table, its record type and its operation, each null until
 * set. The no-argument constructor leaves the table unset as well. Subclasses that talk to the
 * server override buildInsertQuery, and those read from the database override loadFromCursor,
 * since the versions here return null and do nothing.
 */
package com.jalrolix.common.dto.db;

import android.database.Cursor;

import com.jalrolix.data.json.core.JsonMap;

import java.io.Serializable;

/**
 * Base of the rows the app keeps in its database and mirrors to the server. Type and action tell
 * DatabaseManager where and how a row is written (a LOG row is a sync-log record); the statement
 * builders of the subclasses use the enums below as the "type" of a statement and the special
 * marker of a parameter.
 */
public class BaseDto implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The table a DTO stands for. */
	public enum Table {
		ACTION_LOG, ATTRIBUTE_VALUE, ATTRIBUTE_VALUE_DETAIL, CHANNEL_TYPE_TABLE, CUSTOMER,
		CUSTOMER_ATTR_HISTORY, DEBIT, DEBIT_VOUCHER, FEEDBACK_TABLE, PO_CUSTOMER_TABLE, SALE_ORDER,
		STAFF_CUSTOMER_TABLE, TABLE_ID_TABLE, VISIT_PLAN_TABLE
	}

	/** Kind of record; LOG rows go to the sync-log table. */
	public enum Type {
		LOG
	}

	/** What to do with a row: locally (setAction) and as the "type" of a server statement. */
	public enum OperationType {
		INSERT, UPDATE, INSERTORUPDATE, DELETE
	}

	/**
	 * Special marker of a statement parameter: NULL writes SQL NULL (IS NULL in a where list),
	 * SYSDATE the server's current date, SEQUENCE the next value of the sequence named by the
	 * value, OPERATION adds the signed number of a "*+n" / "*-n" value to the column.
	 */
	public enum SpecialValue {
		NULL, SYSDATE, SEQUENCE, OPERATION
	}

	private Table table;
	/**
	 * Read and written through getType and setType. It is null on a new DTO, and RecordDao's
	 * readRow sets it to LOG.
	 */
	private Type recordType;
	/**
	 * Null until setAction is called, so getAction on a fresh DTO returns null.
	 */
	private OperationType operation;

	public BaseDto() {
	}

	public BaseDto(Table table) {
		this.table = table;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Type getType() {
		return recordType;
	}

	public void setType(Type type) {
		this.recordType = type;
	}

	public OperationType getAction() {
		return operation;
	}

	public void setAction(OperationType action) {
		this.operation = action;
	}

	/**
	 * Statement inserting this row on the server; subclasses that are sent override it.
	 */
	public JsonMap buildInsertQuery() {
		// A null result means the DTO has no insert statement of its own.
		return null;
	}

	/**
	 * Fills the fields from the current row; subclasses that are read override it.
	 */
	public void loadFromCursor(Cursor c) {
	}
}
