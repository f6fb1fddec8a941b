/*
 * Builds and runs the customer list for a salesman's visit screen from his plans in force today,
 * their active routing customers, each customer's latest visit started today, his staff link and
 * today's order count. search assembles one SQL text with a parallel argument list and can first
 * run it wrapped in a COUNT query for the summary numbers. It then adds ordering and paging and
 * turns each row into a CustomerDetailModel through readRow. dayColumn maps the chosen weekday
 * label to a ROUTING_CUSTOMER column, which sets both the day filter and the PLANNED_TODAY flag
 * that readRow turns into wrongPlan and inRoute.
 */
package com.jalrolix.function.dao.attribute;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The customers on a salesman's routings (VISIT_PLAN -> ROUTING_CUSTOMER -> CUSTOMER) with today's
 * visit (ACTION_LOG), the staff link (STAFF_CUSTOMER) and whether an order was made today.
 */
public class SearchDao extends BaseDao {
	/** Weekday columns of ROUTING_CUSTOMER, Monday first, as DisplayConstants' short labels. */
	private static final String[] DAY_COLUMNS = { "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY",
			"SATURDAY", "SUNDAY" };
	/**
	 * Rows per page: page n skips (n - 1) * PAGE_SIZE rows, so page 3 starts at row 40.
	 */
	public static final int PAGE_SIZE = 20;

	public SearchDao(SQLiteDatabase db) {
		this.tableName = "ROUTING_CUSTOMER";
		this.database = db;
	}

	/**
	 * The customers are only read here, and the write overrides return 0.
	 */
	@Override
	protected long insert(BaseDto dto) {
		return 0;
	}

	@Override
	protected long update(BaseDto dto) {
		return 0;
	}

	@Override
	protected long delete(BaseDto dto) {
		return 0;
	}

	/**
	 * The routing column of a weekday label (one of DisplayConstants.getShortWeekdayLabels()), or
	 * null for any other text.
	 */
	private static String dayColumn(String visitPlan) {
		if (StringUtils.isNullOrEmpty(visitPlan)) {
			return null;
		}
		String[] labels = DisplayConstants.getShortWeekdayLabels();
		// Labels and columns pair by index, and the loop stops at the shorter array. The text is
		// trimmed and compared ignoring case, so surrounding spaces or a different case still
		// match a label.
		for (int i = 0; i < labels.length && i < DAY_COLUMNS.length; i++) {
			if (visitPlan.trim().equalsIgnoreCase(labels[i])) {
				return DAY_COLUMNS[i];
			}
		}
		return null;
	}

	/**
	 * The salesman's customers. With a weekday label in visitPlan only the customers planned that
	 * day are listed, unless wrongPlan is true: then every customer of his routings is listed and
	 * the ones off that day are marked wrongPlan. name matches code or name; customerId keeps one
	 * customer. page -1 lists all, otherwise pages of PAGE_SIZE from 1; getTotal 1 also counts.
	 */
	public CustomerInfoDto search(int staffId, int shopId, String customerId, String name, boolean wrongPlan,
			int page, int getTotal, String visitPlan) {
		CustomerInfoDto result = new CustomerInfoDto();
		result.currentPage = page;
		String today = DateUtils.getCurrentDate("yyyy-MM-dd");
		// Null when no weekday was chosen; then PLANNED_TODAY is the constant 1 and no day filter
		// is added.
		String day = dayColumn(visitPlan);
		// Arguments must be added in the same order as their ? placeholders appear in the text:
		// today for ORDERED; staff and today for the visit subquery; staff, shop, today, today for
		// the plan; then the optional customer id and the three name patterns.
		ArrayList<String> params = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT c.*, rc.ROUTING_ID AS ROUTING_ID, rc.ROUTING_CUSTOMER_ID AS ROUTING_CUSTOMER_ID,");
		sql.append(" rc.SEQ AS SEQ, rc.MONDAY, rc.TUESDAY, rc.WEDNESDAY, rc.THURSDAY, rc.FRIDAY, rc.SATURDAY,");
		sql.append(" rc.SUNDAY, r.ROUTING_CODE AS ROUTING_CODE, sc.STAFF_CUSTOMER_ID AS STAFF_CUSTOMER_ID,");
		sql.append(" sc.EXCEPTION_ORDER_DATE AS EXCEPTION_ORDER_DATE, vp.STAFF_ID AS OWNER_STAFF_ID,");
		sql.append(" al.ACTION_LOG_ID AS VISIT_ID, al.OBJECT_TYPE AS VISIT_TYPE, al.START_TIME AS START_TIME,");
		sql.append(" al.END_TIME AS END_TIME, al.IS_OR AS IS_OR, al.LAT AS VISIT_LAT, al.LNG AS VISIT_LNG,");
		sql.append(" al.CODE AS VISIT_CODE, st.STAFF_CODE AS OWNER_STAFF_CODE, st.STAFF_NAME AS OWNER_STAFF_NAME,");
		// ORDERED counts SALE_ORDER rows of this customer by the plan's staff whose ORDER_DATE
		// starts with today's date, and readRow treats any count above 0 as ordered.
		sql.append(" (SELECT COUNT(*) FROM SALE_ORDER so WHERE so.CUSTOMER_ID = c.CUSTOMER_ID");
		sql.append("   AND so.STAFF_ID = vp.STAFF_ID AND substr(so.ORDER_DATE, 1, 10) = ?) AS ORDERED");
		params.add(today);
		if (day != null) {
			// day is always one of DAY_COLUMNS, so only those fixed names are placed into the SQL
			// text.
			sql.append(", rc." + day + " AS PLANNED_TODAY");
		} else {
			sql.append(", 1 AS PLANNED_TODAY");
		}
		sql.append(" FROM VISIT_PLAN vp");
		sql.append(" JOIN ROUTING r ON r.ROUTING_ID = vp.ROUTING_ID");
		sql.append(" LEFT JOIN STAFF st ON st.STAFF_ID = vp.STAFF_ID");
		sql.append(" JOIN ROUTING_CUSTOMER rc ON rc.ROUTING_ID = vp.ROUTING_ID AND rc.STATUS = 1");
		sql.append(" JOIN CUSTOMER c ON c.CUSTOMER_ID = rc.CUSTOMER_ID AND c.STATUS = 1");
		sql.append(" LEFT JOIN STAFF_CUSTOMER sc ON sc.CUSTOMER_ID = c.CUSTOMER_ID AND sc.STAFF_ID = vp.STAFF_ID");
		// For each customer, lv keeps the highest ACTION_LOG_ID of this staff with OBJECT_TYPE 0
		// or 1 started today. al then fetches that single row, so at most one visit joins each
		// customer.
		sql.append(" LEFT JOIN (SELECT CUSTOMER_ID, MAX(ACTION_LOG_ID) AS LAST_ID FROM ACTION_LOG");
		sql.append("   WHERE STAFF_ID = ? AND OBJECT_TYPE IN (0, 1) AND substr(START_TIME, 1, 10) = ?");
		sql.append("   GROUP BY CUSTOMER_ID) lv ON lv.CUSTOMER_ID = c.CUSTOMER_ID");
		sql.append(" LEFT JOIN ACTION_LOG al ON al.ACTION_LOG_ID = lv.LAST_ID");
		params.add(String.valueOf(staffId));
		params.add(today);
		sql.append(" WHERE vp.STAFF_ID = ? AND vp.SHOP_ID = ? AND vp.STATUS IN (0, 1)");
		params.add(String.valueOf(staffId));
		params.add(String.valueOf(shopId));
		sql.append(" AND (vp.FROM_DATE IS NULL OR substr(vp.FROM_DATE, 1, 10) <= ?)");
		params.add(today);
		sql.append(" AND (vp.TO_DATE IS NULL OR vp.TO_DATE = '' OR substr(vp.TO_DATE, 1, 10) >= ?)");
		params.add(today);
		// Without wrongPlan, only customers planned for that day remain, plus any already visited
		// today, so an off-plan visit is still listed. With wrongPlan, all are kept and
		// PLANNED_TODAY marks the off-day ones.
		if (day != null && !wrongPlan) {
			sql.append(" AND (rc." + day + " = 1 OR lv.LAST_ID IS NOT NULL)");
		}
		if (!StringUtils.isNullOrEmpty(customerId)) {
			sql.append(" AND c.CUSTOMER_ID = ?");
			params.add(customerId);
		}
		if (!StringUtils.isNullOrEmpty(name)) {
			// The typed name goes through normalizeSearchText and escapeLike and is wrapped in %
			// for a contains match. The substring then removes the single quotes that
			// sqlEscapeString puts around the result.
			String like = DatabaseUtils.sqlEscapeString("%" + StringUtils.escapeLike(StringUtils.normalizeSearchText(name)) + "%");
			like = like.substring(1, like.length() - 1);
			// Code, short code and NAME_TEXT are upper-cased on both sides, so matching ignores
			// case, and each clause declares '^' as its escape character.
			sql.append(" AND (upper(c.CUSTOMER_CODE) LIKE upper(?) ESCAPE '^' OR upper(c.SHORT_CODE) LIKE upper(?) ESCAPE '^'");
			sql.append(" OR upper(c.NAME_TEXT) LIKE upper(?) ESCAPE '^')");
			params.add(like);
			params.add(like);
			params.add(like);
		}
		String[] args = params.toArray(new String[params.size()]);
		Cursor c = null;
		try {
			if (getTotal == 1) {
				// This runs before ORDER BY and LIMIT are added, so the counts cover every
				// matching row, not one page. A row that is not visited but planned adds to
				// noneVisitCount, visited and planned adds to visitedInRouteCount, and visited but
				// unplanned adds to visitedOutRouteCount. With no weekday chosen, every row counts
				// as planned.
				c = rawQuery("SELECT COUNT(*), SUM(CASE WHEN VISIT_ID IS NULL AND PLANNED_TODAY = 1 THEN 1 ELSE 0 END),"
						+ " SUM(CASE WHEN VISIT_ID IS NOT NULL AND PLANNED_TODAY = 1 THEN 1 ELSE 0 END),"
						+ " SUM(CASE WHEN VISIT_ID IS NOT NULL AND PLANNED_TODAY <> 1 THEN 1 ELSE 0 END)"
						+ " FROM (" + sql + ")", args);
				if (c != null && c.moveToFirst()) {
					result.totalCount = c.getInt(0);
					result.noneVisitCount = c.getInt(1);
					result.visitedInRouteCount = c.getInt(2);
					result.visitedOutRouteCount = c.getInt(3);
				}
				c.close();
				// Cleared so the finally block does not close this cursor a second time.
				c = null;
			}
			sql.append(" ORDER BY rc.SEQ, c.CUSTOMER_NAME");
			// A page of 0 or below, such as -1, adds no LIMIT and returns every row.
			if (page > 0) {
				sql.append(" LIMIT " + PAGE_SIZE + " OFFSET " + ((page - 1) * PAGE_SIZE));
			}
			c = rawQuery(sql.toString(), args);
			if (c != null && c.moveToFirst()) {
				do {
					CustomerDetailModel item = readRow(c);
					result.customerList.add(item);
					// Every row goes to customerList, and the rows that isVisited reports as
					// visited also go to visitedList.
					if (item.isVisited()) {
						result.visitedList.add(item);
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	private CustomerDetailModel readRow(Cursor c) {
		CustomerDetailModel item = new CustomerDetailModel();
		item.customer.loadFromCursor(c);
		item.routingId = c.getLong(c.getColumnIndex("ROUTING_ID"));
		item.routingCustomerId = c.getString(c.getColumnIndex("ROUTING_CUSTOMER_ID"));
		item.customer.routingCustomerId = item.routingCustomerId;
		item.visitOrder = c.getInt(c.getColumnIndex("SEQ"));
		// seqLabel stays null when SEQ is NULL and otherwise holds the number as text.
		item.seqLabel = c.isNull(c.getColumnIndex("SEQ")) ? null : String.valueOf(item.visitOrder);
		item.routes = c.getString(c.getColumnIndex("ROUTING_CODE"));
		// the salesman whose route holds the customer
		item.staff.staffCode = c.getString(c.getColumnIndex("OWNER_STAFF_CODE"));
		item.staff.staffName = c.getString(c.getColumnIndex("OWNER_STAFF_NAME"));
		item.staffCustomerId = c.getLong(c.getColumnIndex("STAFF_CUSTOMER_ID"));
		item.exceptionOrderDate = c.getString(c.getColumnIndex("EXCEPTION_ORDER_DATE"));
		item.staffOwnerId = c.getInt(c.getColumnIndex("OWNER_STAFF_ID"));
		StringBuilder plan = new StringBuilder();
		String[] labels = DisplayConstants.getShortWeekdayLabels();
		// The plan text joins the labels of the day columns equal to 1 with ", ". For example,
		// MONDAY and THURSDAY set give the first and fourth labels.
		for (int i = 0; i < DAY_COLUMNS.length; i++) {
			if (c.getInt(c.getColumnIndex(DAY_COLUMNS[i])) == 1) {
				if (plan.length() > 0) {
					plan.append(", ");
				}
				plan.append(labels[i]);
			}
		}
		item.visitPlan = plan.toString();
		// PLANNED_TODAY 1 gives wrongPlan 0 and inRoute 1, and any other value gives wrongPlan 1
		// and inRoute 0.
		item.wrongPlan = c.getInt(c.getColumnIndex("PLANNED_TODAY")) == 1 ? 0 : 1;
		item.inRoute = 1 - item.wrongPlan;
		int i = c.getColumnIndex("VISIT_ID");
		// The visit fields are filled only when a visit started today was joined.
		if (!c.isNull(i)) {
			item.visitId = c.getLong(i);
			item.visitType = c.getInt(c.getColumnIndex("VISIT_TYPE"));
			item.startTime = c.getString(c.getColumnIndex("START_TIME"));
			item.endTime = c.getString(c.getColumnIndex("END_TIME"));
			item.isOr = c.getInt(c.getColumnIndex("IS_OR"));
			item.visitLat = c.getDouble(c.getColumnIndex("VISIT_LAT"));
			item.visitLng = c.getDouble(c.getColumnIndex("VISIT_LNG"));
			item.visitCode = c.getString(c.getColumnIndex("VISIT_CODE"));
			// A missing end time means the visit is still open. A finished visit with VISIT_TYPE 1
			// is VISITED_CLOSED, and any other type is VISITED_FINISHED.
			if (StringUtils.isNullOrEmpty(item.endTime)) {
				item.visitState = CustomerDetailModel.VisitState.VISITING;
			} else if (item.visitType == 1) {
				item.visitState = CustomerDetailModel.VisitState.VISITED_CLOSED;
			} else {
				item.visitState = CustomerDetailModel.VisitState.VISITED_FINISHED;
			}
		}
		item.ordered = c.getInt(c.getColumnIndex("ORDERED")) > 0;
		return item;
	}
}
