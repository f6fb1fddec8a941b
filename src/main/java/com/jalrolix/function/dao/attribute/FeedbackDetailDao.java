/*
 * Reads and writes FEEDBACK_DETAIL rows using the helpers inherited from BaseDao. An insert goes
 * from insertFeedbackDetail through insert to initDataRow, which maps the DTO's public fields into
 * a ContentValues row for insertRow. getDetails returns the detail rows of one feedback that have
 * text, joined to STAFF for the author's name and sorted oldest first. The database handle is
 * passed in at construction and used by the inherited query methods.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.utils.DebugLog;

public class FeedbackDetailDao extends BaseDao {
	public static final String COL_FEEDBACK_DETAIL_ID = "FEEDBACK_DETAIL_ID";
	public static final String COL_SHOP_ID = "SHOP_ID";
	public static final String COL_FEEDBACK_ID = "FEEDBACK_ID";
	public static final String COL_CREATE_USER_ID = "CREATE_USER_ID";
	public static final String COL_CONTENT = "CONTENT";
	public static final String COL_CREATE_DATE = "CREATE_DATE";
	public static final String COL_RESULT = "RESULT";
	public static final String COL_TYPE = "TYPE";
	public static final String COL_PRODUCT_ID = "PRODUCT_ID";

	public static final String TABLE_NAME = "FEEDBACK_DETAIL";
	public FeedbackDetailDao(SQLiteDatabase mDB) {
		this.tableName = TABLE_NAME;
		// Column list kept for BaseDao; SYN_STATE is listed by its literal name because it has no
		// constant here.
		this.columns = new String[] { COL_FEEDBACK_DETAIL_ID, COL_SHOP_ID,
				COL_FEEDBACK_ID, COL_CREATE_USER_ID, COL_CONTENT,
				COL_CREATE_DATE, COL_RESULT, COL_TYPE, COL_PRODUCT_ID,
				"SYN_STATE" };
		// Appends the table name and a semicolon to the createSql and dropSql prefixes inherited
		// from BaseDao.
		createSql += tableName + ";";
		dropSql += tableName + ";";
		this.database = mDB;
	}
	
	@Override
	protected long insert(BaseDto dto) {
		// The cast throws ClassCastException for any other BaseDto subtype, so callers must pass a
		// FeedbackDetailDto.
		FeedbackDetailDto feedbackDetailDto = (FeedbackDetailDto) dto;
		ContentValues value = initDataRow(feedbackDetailDto);
		return insertRow(null, value);
	}
	
	private ContentValues initDataRow(FeedbackDetailDto dto) {
		ContentValues editedValues = new ContentValues();
		editedValues.put(COL_FEEDBACK_DETAIL_ID, dto.feedbackDetailId);
		editedValues.put(COL_FEEDBACK_ID, dto.feedbackId);
		editedValues.put(COL_SHOP_ID, dto.shopId);
		editedValues.put(COL_CONTENT, dto.content);
		editedValues.put(COL_TYPE, dto.type);
		editedValues.put(COL_RESULT, dto.result);
		editedValues.put(COL_CREATE_USER_ID, dto.createUserId);
		editedValues.put(COL_CREATE_DATE, dto.createDate);
		return editedValues;
	}

	@Override
	protected long update(BaseDto dto) {
		return 0L;
	}

	@Override
	protected long delete(BaseDto dto) {
		return 0L;
	}

	public long insertFeedbackDetail(FeedbackDetailDto feedbackDetailDto) {
		return insert(feedbackDetailDto);
	}
	
	/**
	 * Lay danh sach chi tiet phan anh co noi dung, sap xep theo ngay tao
	 * 
	 * @param data
	 * @return
	 */
	public ArrayList<FeedbackDetailDto> getDetails(Bundle data) {
		// The Bundle must carry the feedback id under the key "intentId"; it is bound to the
		// single ? placeholder below.
		String feedbackId = data.getString("intentId");
		ArrayList<FeedbackDetailDto> result = new ArrayList<FeedbackDetailDto>();
		Cursor c = null;
		ArrayList<String> params = new ArrayList<String>();
		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append("SELECT FB.FEEDBACK_DETAIL_ID \tAS FEEDBACK_DETAIL_ID, ");
		sqlQuery.append("\t\tFB.FEEDBACK_ID \t\t\tAS FEEDBACK_ID, ");
		sqlQuery.append("\t\tFB.SHOP_ID \t\t\t\tAS SHOP_ID, ");
		sqlQuery.append("\t\tFB.CREATE_USER_ID\t\tAS CREATE_USER_ID, ");
		sqlQuery.append("\t\tFB.CONTENT\t\t\t\tAS CONTENT, ");
		sqlQuery.append("\t\tFB.CREATE_DATE\t\t\tAS CREATE_DATE, ");
		sqlQuery.append("\t\tFB.RESULT\t\t\t\tAS RESULT, ");
		sqlQuery.append("\t\tFB.TYPE\t\t\t\t\tAS TYPE, ");
		sqlQuery.append("\t\tST.STAFF_NAME\t\t\tAS STAFF_NAME ");
		sqlQuery.append("FROM   FEEDBACK_DETAIL FB ");
		// LEFT JOIN keeps details whose creator has no STAFF row, and STAFF_NAME comes back null
		// for them.
		sqlQuery.append("   \tLEFT JOIN STAFF ST ON FB.CREATE_USER_ID = ST.STAFF_ID ");
		sqlQuery.append("WHERE  FB.FEEDBACK_ID = ? ");
		params.add(feedbackId);
		// Rows with null or empty CONTENT are dropped. For example, if one feedback has three rows
		// and one of them has CONTENT '', two are returned.
		sqlQuery.append("\t\tAND FB.CONTENT IS NOT NULL ");
		sqlQuery.append("\t\tAND FB.CONTENT <> '' ");
		sqlQuery.append("ORDER  BY FB.CREATE_DATE ASC ");
		try {
			c = rawQuery(sqlQuery.toString(), params);
			if (c != null) {
				// moveToFirst returns false on an empty result, so the loop is skipped and an
				// empty list is returned rather than null.
				if (c.moveToFirst()) {
					FeedbackDetailDto fb;
					do {
						fb = new FeedbackDetailDto();
						fb.loadFromCursor(c);
						result.add(fb);
					} while (c.moveToNext());
				}
			}
		} catch (Exception ex) {
			// Rethrows the failure unchanged, and the finally block still closes the cursor before
			// it propagates.
			throw ex;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex) {
				// A failure while closing is only logged, so it cannot replace the returned list
				// or the exception already in flight.
				DebugLog.logStackTrace(ex);
			}
		}
		return result;
	}
}
