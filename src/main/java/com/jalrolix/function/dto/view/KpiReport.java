/*
 * Turns ACTION_LOG cursor rows into displayable visit entries: each call to addFromCursor adds one
 * KpiGroup, with the visit time copied as text and the status turned into a localized label. The
 * list keeps the order in which the cursor is read.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The visits of a customer this month (ACTION_LOG): when, and whether the shop was open.
 */
public class KpiReport implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<KpiGroup> items = new ArrayList<KpiGroup>();

	/**
	 * Adds the current row: THOI_GIAN (the visit's start, formatted) and TRANG_THAI (the action's
	 * object type, 0 visit, 1 visit with the shop closed).
	 */
	public void addFromCursor(Cursor c) {
		KpiGroup group = new KpiGroup();
		group.visitTime = c.getString(c.getColumnIndex("THOI_GIAN"));
		// Only the value 1 gives the closed-door label. Any other value, 0 included, shows as a
		// normal visit.
		int type = c.getInt(c.getColumnIndex("TRANG_THAI"));
		group.status = DateUtils.getString(type == 1 ? R.string.TEXT_CUSTOMER_CLOSE_DOOR : R.string.TEXT_VISIT);
		items.add(group);
	}

	/**
	 * One visit of the list.
	 */
	public static class KpiGroup implements Serializable {
		private static final long serialVersionUID = 1L;

		public CharSequence visitTime;
		public CharSequence status;
	}
}
