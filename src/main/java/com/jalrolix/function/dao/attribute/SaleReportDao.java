/*
 * Reads sales and KPI report tables from the local SQLCipher database and turns them into view
 * objects for daily and monthly screens, broken down by routing, by staff and by staff group. Each
 * public report method takes its filters from a Bundle or its arguments and builds SQL in a
 * StringBuffer, adding bind values to a parallel list in placeholder order. It then runs the query
 * through the inherited rawQuery, maps each cursor row with the view object's own loader, and
 * closes the cursor in a finally block. GlobalInfo's getAmountCalByObject is read several times
 * per query: value 2 selects routing tables and visit plans, value 1 selects staff tables, so it
 * must not change during a call. The daily and monthly KPI reports call getKpiValues for their
 * summary rows and align them to the configured KPI list they receive.
 */
package com.jalrolix.function.dao.attribute;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dto.view.DailyKpiReport;
import com.jalrolix.function.dto.view.GroupKpiReport;
import com.jalrolix.function.dto.view.GroupKpiItem;
import com.jalrolix.function.dto.view.KpiItem;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.KpiStaffRow;
import com.jalrolix.function.dto.view.ProductItem;
import com.jalrolix.function.dto.view.RoutingStaffAmount;
import com.jalrolix.function.dto.view.StockSummary;
import com.jalrolix.function.dto.view.SummaryGroup;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Extends BaseDao for its rawQuery helper, its database field and its createSql and dropSql
 * strings, which both constructors complete.
 */
public class SaleReportDao extends BaseDao {

	/**
	 * Uses the application-wide database handle from DatabaseManager, so every query below runs on
	 * that shared connection.
	 */
	public SaleReportDao() {
		this.tableName = TABLE_SALE_STAFF_REPORT;
		// Sets the column set BaseDao works with for RPT_STAFF_SALE; the same array is repeated in
		// the other constructor, and the two must stay identical.
		this.columns = new String[] { STAFF_ID, STAFF_NAME, STAFF_CODE,
				PARENT_STAFF_ID, SHOP_ID, MONTH_AMOUNT_PLAN, MONTH_AMOUNT,
				MONTH_SCORE, DAY_AMOUNT_PLAN, DAY_AMOUNT, DAY_SCORE,
				MONTH_SKU_PLAN, MONTH_SKU, FOCUS1_AMOUNT_PLAN, FOCUS1_AMOUNT,
				FOCUS2_AMOUNT_PLAN, FOCUS2_AMOUNT, CREATE_DATE, UPDATE_DATE };

		// Completes the inherited createSql and dropSql prefixes with this table's name and a
		// terminating semicolon.
		createSql += this.tableName + ";";
		dropSql += this.tableName + ";";
		// getInstance is called, and its result not kept, before the static getDatabase supplies
		// the handle that rawQuery reads from the database field.
		DatabaseManager.getInstance();
		database = DatabaseManager.getDatabase();
	}

	/**
	 * Takes an already open SQLCipher database, so the DAO reads through the caller's handle
	 * instead of DatabaseManager's; all other setup matches the no-argument constructor.
	 */
	public SaleReportDao(SQLiteDatabase db) {
		this.tableName = TABLE_SALE_STAFF_REPORT;
		this.columns = new String[] { STAFF_ID, STAFF_NAME, STAFF_CODE,
				PARENT_STAFF_ID, SHOP_ID, MONTH_AMOUNT_PLAN, MONTH_AMOUNT,
				MONTH_SCORE, DAY_AMOUNT_PLAN, DAY_AMOUNT, DAY_SCORE,
				MONTH_SKU_PLAN, MONTH_SKU, FOCUS1_AMOUNT_PLAN, FOCUS1_AMOUNT,
				FOCUS2_AMOUNT_PLAN, FOCUS2_AMOUNT, CREATE_DATE, UPDATE_DATE };

		createSql += this.tableName + ";";
		dropSql += this.tableName + ";";
		this.database = db;
	}

	/**
	 * Column-name constants for staff sale report rows; only the names listed in the constructors'
	 * columns array form this DAO's column set.
	 */
	public static final String MONTH_SKU = "MONTH_SKU";
	public static final String MONTH_NUM_ORDER_PLAN = "MONTH_NUM_ORDER_PLAN";
	public static final String MONTH_NUM_ORDER = "MONTH_NUM_ORDER";
	public static final String MONTH_CLP_PP_AMOUNT_PLAN = "MONTH_CLP_PP_AMOUNT_PLAN";
	public static final String MONTH_CLP_PP_AMOUNT = "MONTH_CLP_PP_AMOUNT";
	public static final String MONTH_UB_PLAN = "MONTH_UB_PLAN";
	public static final String MONTH_UB = "MONTH_UB";
	public static final String MONTH_NEW_CUS_PLAN = "MONTH_NEW_CUS_PLAN";
	public static final String MONTH_NEW_CUS = "MONTH_NEW_CUS";
	public static final String MONTH_NUM_DNA_PLAN = "MONTH_NUM_DNA_PLAN";
	public static final String MONTH_NUM_DNA = "MONTH_NUM_DNA";
	public static final String FOCUS1_AMOUNT_PLAN = "FOCUS1_AMOUNT_PLAN";
	public static final String FOCUS1_AMOUNT = "FOCUS1_AMOUNT";
	public static final String FOCUS2_AMOUNT_PLAN = "FOCUS2_AMOUNT_PLAN";
	public static final String MONTH_QUANTITY_PLAN = "MONTH_QUANTITY_PLAN";
	public static final String MONTH_QUANTITY = "MONTH_QUANTITY";
	public static final String FOCUS2_AMOUNT = "FOCUS2_AMOUNT";
	public static final String CREATE_DATE = "CREATE_DATE";
	public static final String UPDATE_DATE = "UPDATE_DATE";
	/**
	 * Table name both constructors assign to tableName; none of the report queries below reads
	 * this table, they read the RPT_SALE_*, rpt_kpi and master tables directly.
	 */
	public static final String TABLE_SALE_STAFF_REPORT = "RPT_STAFF_SALE";
	public static final String STAFF_ID = "STAFF_ID";
	public static final String STAFF_NAME = "STAFF_NAME";
	public static final String STAFF_CODE = "STAFF_CODE";
	public static final String PARENT_STAFF_ID = "PARENT_STAFF_ID";
	public static final String SHOP_ID = "SHOP_ID";

	public static final String MONTH_SCORE = "MONTH_SCORE";
	public static final String DAY_AMOUNT_PLAN = "DAY_AMOUNT_PLAN";
	public static final String DAY_AMOUNT = "DAY_AMOUNT";
	public static final String DAY_SKU_PLAN = "DAY_SKU_PLAN";
	public static final String DAY_SKU = "DAY_SKU";
	public static final String DAY_NUM_ORDER_PLAN = "DAY_NUM_ORDER_PLAN";
	public static final String DAY_NUM_ORDER = "DAY_NUM_ORDER";
	public static final String DAY_SCORE = "DAY_SCORE";

	/** THONG TIN BAO CAO DOANH SO HANG THANG (IN MONTH) */
	// Doanh thu ke hoach
	public static final String MONTH_AMOUNT_PLAN = "MONTH_AMOUNT_PLAN";
	// Doanh thu da ban
	public static final String MONTH_AMOUNT = "MONTH_AMOUNT";
	// So SKU ke hoach
	public static final String MONTH_SKU_PLAN = "MONTH_SKU_PLAN";

	@Override
	protected long insert(BaseDto baseDto) {
		return 0;
	}

	@Override
	protected long update(BaseDto baseDto) {
		return 0;
	}

	@Override
	protected long delete(BaseDto baseDto) {
		return 0;
	}

	/**
	 * bao cao doanh so theo tuyen hang ngay
	 *
	 * @param b
	 * @return
	 */
	public SummaryGroup getDailyRoutingReport(Bundle b) {
		// Only shopId and staffGroupId are read from the bundle. reportDate is today as
		// yyyy-MM-dd, so the sale_date filter keeps rows dated today or later. The result's listA
		// gets one RoutingStaffAmount per routing and itemA gets the totals.
		String shopId = b.getString("shopId");// idshop
		String staffGroupId = b.getString("staffGroupId");
		String reportDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		SummaryGroup summaryGroup = new SummaryGroup();
		Cursor c = null;
		// rawQuery binds params positionally, so each value must be added in the order its ?
		// appears in the final SQL text; every placeholder append here is followed by its
		// params.add before the next placeholder is appended.
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sqlQuery.append("	SELECT	");
		sqlQuery.append("	    s.staff_id          AS staff_id,	");
		sqlQuery.append("	    s.staff_code          AS staff_code,	");
		sqlQuery.append("	    s.staff_name          AS staff_name,	");
		sqlQuery.append("	    r.routing_id        AS routing_id,	");
		sqlQuery.append("	    r.routing_code        AS routing_code,	");
		sqlQuery.append("	    r.routing_name        AS routing_name,	");
		sqlQuery.append("	    rsd.amount_plan_day   AS amount_plan,	");
		sqlQuery.append("	    rsd.amount            AS amount,	");
		sqlQuery.append("	    rsd.quantity          AS quantity,	");
		sqlQuery.append("	    rsd.quantity_plan_day AS quantity_plan	");
		sqlQuery.append("	FROM	");
		// With setting 2 daily rows come from RPT_SALE_ROUTING_DAILY, with setting 1 from
		// RPT_SALE_STAFF_DAILY; both get the alias rsd so the rest of the query is shared.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	    RPT_SALE_ROUTING_DAILY rsd ");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append("	    RPT_SALE_STAFF_DAILY rsd ");
		}
		// A LEFT JOIN keeps sales rows whose routing_id has no routing record; their routing
		// columns come back null.
		sqlQuery.append("	LEFT JOIN	");
		sqlQuery.append("	    routing r	");
		sqlQuery.append("	    ON rsd.routing_id = r.routing_id	");

		// For setting 2, staff are attached by routing through visit plans with status 0 or 1 in
		// this shop whose date window covers today, so each routing shows the staff planned on it.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            vp.routing_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	        FROM	");
			sqlQuery.append("	            visit_plan vp,	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	        WHERE	");
			sqlQuery.append("	            1 = 1	");
			// Only visit plans with status 0 or 1 are considered when attaching staff.
			sqlQuery.append("	            AND vp.status IN (	");
			sqlQuery.append("	                0, 1	");
			sqlQuery.append("	            )	");
			sqlQuery.append("	            AND vp.shop_id = ? ");
			params.add(shopId);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			// A null or zero from_date makes the CASE yield 0, which fails the condition and drops
			// the plan; otherwise the plan's start date must be on or before today.
			sqlQuery.append("	                    WHEN Ifnull(vp.from_date, 0) = 0 THEN 0	");
			sqlQuery.append("	                    ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(reportDate);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			// A null or zero to_date yields 1, so a plan with no end date stays open; otherwise
			// the plan must end today or later.
			sqlQuery.append("	                    WHEN Ifnull(vp.to_date, 0) = 0 THEN 1	");
			sqlQuery.append("	                    ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(reportDate);
			sqlQuery.append("	            AND s.staff_id = vp.staff_id	");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	        ON s.routing_id = rsd.routing_id	");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	          FROM	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	         WHERE 	");
			sqlQuery.append("	        	1 = 1 ");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	    	ON s.staff_id = rsd.staff_id ");
		}

		// Starting the WHERE with 1 = 1 lets every following condition begin with AND.
		// staffGroupId, shopId and reportDate are added after the visit plan values because their
		// placeholders follow them in the text.
		sqlQuery.append("	        WHERE	").append("	            1 = 1	")
				.append("	            AND rsd.staff_group_id = ? ");
		params.add(staffGroupId);

		sqlQuery.append("	            AND rsd.shop_id = ?	");
		params.add(shopId);

		// substr(..., 1, 10) keeps the yyyy-MM-dd part of both sides, so the string comparison
		// orders dates correctly whether or not the stored value carries a time part.
		sqlQuery.append(
				"	            AND substr(rsd.sale_date, 1, 10) >= substr(?, 1, 10) ");
		params.add(reportDate);

		// Grouping by routing_id with no aggregate makes SQLite return the column values of one
		// row from each routing group. Rows with a null routing fall into a single group, and
		// ORDER BY routing_code sorts the final list.
		sqlQuery.append("	        GROUP BY	").append("	            r.routing_id	")
				.append("	        ORDER BY	").append("	            r.routing_code	");
		try {
			// Any SQL error propagates to the catch below; rawQuery receives the SQL text together
			// with the ordered bind list.
			c = rawQuery(sqlQuery.toString(), params);

			// moveToFirst returns false on an empty result, so with no rows listA stays empty and
			// itemA keeps the values SummaryGroup gives it.
			if (c != null && c.moveToFirst()) {
				do {
					RoutingStaffAmount routingStaffAmount = new RoutingStaffAmount();
					routingStaffAmount.loadFromCursor(c);
					summaryGroup.listA.add(routingStaffAmount);

					// The totals add up each routing's plan and actual figures. For example, two
					// routings with plans 300 and 200 and amounts 250 and 100 give amountPlan 500
					// and amount 350.
					summaryGroup.itemA.amountPlan += routingStaffAmount.amountPlan;
					summaryGroup.itemA.amount += routingStaffAmount.amount;
					summaryGroup.itemA.quantityPlan += routingStaffAmount.quantityPlan;
					summaryGroup.itemA.quantity += routingStaffAmount.quantity;
				} while (c.moveToNext());

				// The shortfall is plan minus actual, floored at zero. With plan 500 and amount
				// 350 it is 150; with amount 600 it would be 0 rather than negative.
				summaryGroup.itemA.amountDiff = summaryGroup.itemA.amountPlan > summaryGroup.itemA.amount
						? summaryGroup.itemA.amountPlan - summaryGroup.itemA.amount
						: 0;

				// status comes from DateUtils.calcPercent called with 3, the summed amount and the
				// summed plan, in that order; quantityStatus below uses the same call on the
				// summed quantities.
				summaryGroup.itemA.status = DateUtils.calcPercent(3, summaryGroup.itemA.amount,
						summaryGroup.itemA.amountPlan);

				// The quantity shortfall follows the same rule. For example, planned 40 against
				// sold 45 gives 0, while planned 40 against sold 30 gives 10.
				summaryGroup.itemA.quantityDiff = summaryGroup.itemA.quantityPlan > summaryGroup.itemA.quantity
						? summaryGroup.itemA.quantityPlan - summaryGroup.itemA.quantity
						: 0;
				summaryGroup.itemA.quantityStatus = DateUtils.calcPercent(3, summaryGroup.itemA.quantity,
						summaryGroup.itemA.quantityPlan);
			}
		} catch (Exception e) {
			// The rethrow compiles without a throws clause because the try body throws only
			// unchecked exceptions, so callers receive the original exception unchanged.
			throw e;
		} finally {
			// Closing has its own try so a failure while closing is only logged and cannot replace
			// an exception already leaving the try block.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		return summaryGroup;
	}

	/**
	 * danh sach doanh so theo tuyen hang ngay
	 */
	public SummaryGroup getDailyRoutingList(Bundle b) {
		// Builds the same query with the same bound values as getDailyRoutingReport, but only
		// fills listA and computes no itemA totals; keep the two SQL builders in step when
		// changing either one.
		String shopId = b.getString("shopId");
		String staffGroupId = b.getString("staffGroupId");
		String reportDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		SummaryGroup summaryGroup = new SummaryGroup();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sqlQuery.append("	SELECT	");
		sqlQuery.append("	    s.staff_id          AS staff_id,	");
		sqlQuery.append("	    s.staff_code          AS staff_code,	");
		sqlQuery.append("	    s.staff_name          AS staff_name,	");
		sqlQuery.append("	    r.routing_id        AS routing_id,	");
		sqlQuery.append("	    r.routing_code        AS routing_code,	");
		sqlQuery.append("	    r.routing_name        AS routing_name,	");
		sqlQuery.append("	    rsd.amount_plan_day   AS amount_plan,	");
		sqlQuery.append("	    rsd.amount            AS amount,	");
		sqlQuery.append("	    rsd.quantity          AS quantity,	");
		sqlQuery.append("	    rsd.quantity_plan_day AS quantity_plan	");
		sqlQuery.append("	FROM	");
		// The table choice here must match the join choice below, since both read the same
		// setting.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	    RPT_SALE_ROUTING_DAILY rsd ");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append("	    RPT_SALE_STAFF_DAILY rsd ");
		}
		sqlQuery.append("	LEFT JOIN	");
		sqlQuery.append("	    routing r	");
		sqlQuery.append("	    ON rsd.routing_id = r.routing_id	");
		// The visit plan join for setting 2 adds shopId and two copies of reportDate before the
		// outer filters, exactly as in the report method.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            vp.routing_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	        FROM	");
			sqlQuery.append("	            visit_plan vp,	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	        WHERE	");
			sqlQuery.append("	            1 = 1	");
			sqlQuery.append("	            AND vp.status IN (	");
			sqlQuery.append("	                0, 1	");
			sqlQuery.append("	            )	");
			sqlQuery.append("	            AND vp.shop_id = ? ");
			params.add(shopId);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.from_date, 0) = 0 THEN 0	");
			sqlQuery.append("	                    ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(reportDate);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.to_date, 0) = 0 THEN 1	");
			sqlQuery.append("	                    ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(reportDate);
			sqlQuery.append("	            AND s.staff_id = vp.staff_id	");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	        ON s.routing_id = rsd.routing_id	");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	          FROM	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	         WHERE 	");
			sqlQuery.append("	        	1 = 1 ");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	    	ON s.staff_id = rsd.staff_id ");
		}
		// Outer filter values follow the join's values in params: staffGroupId, then shopId, then
		// reportDate.
		sqlQuery.append("	        WHERE	").append("	            1 = 1	").append("	            AND rsd.staff_group_id = ? ");
		params.add(staffGroupId);

		sqlQuery.append("	            AND rsd.shop_id = ?	");
		params.add(shopId);

		sqlQuery.append("	            AND substr(rsd.sale_date, 1, 10) >= substr(?, 1, 10) ");
		params.add(reportDate);

		sqlQuery.append("	        GROUP BY	").append("	            r.routing_id	")
				.append("	        ORDER BY	").append("	            r.routing_code	");
		try {
			c = rawQuery(sqlQuery.toString(), params);

			// With an empty result the method returns a SummaryGroup with an empty listA.
			if (c != null && c.moveToFirst()) {
				do {
					RoutingStaffAmount routingStaffAmount = new RoutingStaffAmount();
					routingStaffAmount.loadFromCursor(c);
					// Each routing row is loaded by RoutingStaffAmount itself and appended in
					// routing_code order.
					summaryGroup.listA.add(routingStaffAmount);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		return summaryGroup;
	}

	/**
	 * getKPI
	 *
	 * @param b
	 * @return
	 */
	public ArrayList<KpiItem> getKpiList(Bundle b) {
		// Only shopId is read from the bundle. curDate is the first day of the current month with
		// a time part, and the comparisons below use only its date part.
		String shopId = b.getString("shopId");
		DateUtils.getCurrentDate("yyyy-MM-dd");
		String curDate = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		ArrayList<KpiItem> kpis = new ArrayList<KpiItem>();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		// Selects active KPIs (status 1) linked to the shop through kpi_shop, returning the names,
		// decimal_place and calc_type columns that each KpiItem loads from the cursor.
		sqlQuery.append("	SELECT	").append("	    k.kpi_name_en    AS kpi_name_en,	")
				.append("	    k.kpi_name_vi    AS kpi_name_vi,	")
				.append("	    k.decimal_place  AS decimal_place,	")
				.append("	    k.calc_type      AS calc_type	").append("	FROM	").append("	    kpi k,	")
				.append("	    kpi_shop ks	").append("	WHERE	").append("	    1 = 1	")
				.append("	    AND k.status = 1	").append("	    AND ks.shop_id = ?	");
		params.add(shopId);

		// A kpi_shop link with a null or zero from_month is excluded. Otherwise it must start on
		// or before the month's first day, so a link starting on the 15th of the current month is
		// left out until next month.
		sqlQuery.append("	    AND (	").append("	        CASE	")
				.append("	            WHEN Ifnull(ks.from_month, 0) = 0 THEN 0	")
				.append("	            ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)	")
				.append("	        END	").append("	    )	");
		params.add(curDate);

		// A null or zero to_month leaves the link open-ended; otherwise it must end on or after
		// the month's first day.
		sqlQuery.append("	    AND (	").append("	        CASE	")
				.append("	            WHEN Ifnull(ks.to_month, 0) = 0 THEN 1	")
				.append("	            ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)	")
				.append("	        END	").append("	    )	");
		params.add(curDate);

		// ORDER BY ks.ordinal gives the list its configured order; the KPI report methods build
		// their summary rows in the order of the list they receive.
		sqlQuery.append("	    AND k.kpi_id = ks.kpi_id	").append("	    ORDER BY ks.ordinal ASC	");
		try {
			c = rawQuery(sqlQuery.toString(), params);

			// An empty result returns an empty list, never null.
			if (c != null && c.moveToFirst()) {
				do {
					KpiItem kpiItem = new KpiItem();
					kpiItem.loadFromCursor(c);
					kpis.add(kpiItem);
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return kpis;
	}

	/**
	 * get KPI daily
	 *
	 * @param b
	 * @return
	 */
	public DailyKpiReport getDailyKpiReport(Bundle b, ArrayList<KpiItem> kpis) {
		// staffId is used only for the summary query, where getKpiValues matches it against
		// rk.staff_owner_id; shopId and staffGroupId filter the detail rows.
		String staffId = b.getString("staffId");
		String shopId = b.getString("shopId");
		String staffGroupId = b.getString("staffGroupId");

		// reportDate (today) bounds sale_date and the visit plan windows, while curDate (month
		// start) bounds the kpi_shop windows.
		String reportDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		String curDate = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		DailyKpiReport dailyKpiReport = new DailyKpiReport();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sqlQuery.append("	SELECT	");
		sqlQuery.append("	    s.staff_id            AS staff_id,	");
		sqlQuery.append("	    s.staff_code          AS staff_code,	");
		sqlQuery.append("	    s.staff_name          AS staff_name,	");
		sqlQuery.append("	    r.routing_id          AS routing_id,	");
		sqlQuery.append("	    r.routing_code        AS routing_code,	");
		sqlQuery.append("	    r.routing_name        AS routing_name,	");
		sqlQuery.append("	    kpi.kpi_name_en       AS kpi_value_name_en,	");
		sqlQuery.append("	    kpi.kpi_name_vi       AS kpi_value_name_vi,	");
		sqlQuery.append("	    kpi.kpi_value_plan    AS kpi_value_plan,	");
		sqlQuery.append("	    kpi.kpi_value         AS kpi_value	");
		sqlQuery.append("	FROM	");
		sqlQuery.append("	    (	");
		// The middle query collapses KPI rows into one row per shop and routing (setting 2) or per
		// shop and staff (setting 1), joining each KPI's names, plans and values into
		// ';@;'-separated strings.
		sqlQuery.append("	        SELECT	");
		sqlQuery.append("	            max(shop_id) shop_id,	");
		sqlQuery.append("	            staff_owner_id,	");
		sqlQuery.append("	            staff_group_id,	");
		sqlQuery.append("	            routing_id,	");
		sqlQuery.append("	            staff_id,	");
		sqlQuery.append("	            cal_type,	");
		sqlQuery.append("	            group_concat(kpi_name_en,	");
		sqlQuery.append("	            ';@;') kpi_name_en,	");
		sqlQuery.append("	            group_concat(kpi_name_vi,	");
		sqlQuery.append("	            ';@;') kpi_name_vi,	");
		// ifnull turns a missing value into 0 because group_concat skips null inputs, which would
		// leave the value list shorter than the name list. For example, names A and B with values
		// 5 and null give 5;@;0 rather than just 5.
		sqlQuery.append("	            group_concat(ifnull(value_plan, 0),	");
		sqlQuery.append("	            ';@;') kpi_value_plan,	");
		sqlQuery.append("	            group_concat(ifnull(value, 0),	");
		sqlQuery.append("	            ';@;') kpi_value	");
		sqlQuery.append("	        FROM	");
		// The innermost query yields one row per rpt_kpi record joined to its active KPI and to
		// the shop's kpi_shop link, sorted by ks.ordinal before concatenation.
		sqlQuery.append("	            (SELECT	");
		sqlQuery.append("	                ks.shop_id,	");
		sqlQuery.append("	                k.kpi_name_en,	");
		sqlQuery.append("	                k.kpi_name_vi,	");
		sqlQuery.append("	                rk.staff_owner_id,	");
		sqlQuery.append("	                rk.staff_group_id,	");
		sqlQuery.append("	                rk.routing_id,	");
		sqlQuery.append("	                rk.staff_id,	");
		sqlQuery.append("	                rk.cal_type,	");
		sqlQuery.append("	                rk.value_plan,	");
		sqlQuery.append("	                rk.value	");
		sqlQuery.append("	            FROM	");
		sqlQuery.append("	                kpi k,	");
		sqlQuery.append("	                kpi_shop ks,	");
		sqlQuery.append("	                rpt_kpi rk ");
		sqlQuery.append("	            WHERE	");
		sqlQuery.append("	                1 = 1	");
		sqlQuery.append("	                AND rk.shop_id = ? ");
		params.add(shopId);
		// cal_type is bound to the same 1 or 2 as the setting, so the KPI rows read match the
		// grouping key and staff joins chosen below.
		sqlQuery.append("	                AND rk.cal_type = ?	");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			params.add(String.valueOf(2));
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			params.add(String.valueOf(1));
		}
		// level_type 1 and date_type 1 select the detail daily rows, whereas getKpiValues reads
		// level_type 2 rows for the summary.
		sqlQuery.append("	                AND rk.level_type = ?	");
		params.add(String.valueOf(1));
		sqlQuery.append("	                AND rk.date_type = ?	");
		params.add(String.valueOf(1));
		sqlQuery.append("	                AND rk.staff_group_id = ? ");
		params.add(staffGroupId);
		// Keeps KPI rows whose sale date is today or later.
		sqlQuery.append(
				"	                AND substr(rk.sale_date, 1, 10) >= substr(?, 1, 10) ");
		params.add(reportDate);
		sqlQuery.append("	                AND k.status = 1	");
		sqlQuery.append("	                AND ks.shop_id = ? ");
		params.add(shopId);
		sqlQuery.append("	                AND (	");
		sqlQuery.append("	                    CASE	");
		sqlQuery.append("	                        WHEN Ifnull(ks.from_month, 0) = 0 THEN 0	");
		sqlQuery.append(
				"	                        ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)	");
		sqlQuery.append("	                    END	");
		sqlQuery.append("	                )	");
		params.add(curDate);
		sqlQuery.append("	                AND (	");
		sqlQuery.append("	                    CASE	");
		sqlQuery.append("	                        WHEN Ifnull(ks.to_month, 0) = 0 THEN 1	");
		sqlQuery.append(
				"	                        ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)	");
		sqlQuery.append("	                    END	");
		sqlQuery.append("	                )	");
		params.add(curDate);
		sqlQuery.append("	                AND ks.kpi_id = k.kpi_id	");
		sqlQuery.append("	                AND k.kpi_id = rk.kpi_id	");
		sqlQuery.append("	                ORDER BY ks.ordinal ASC )	");
		sqlQuery.append("	        GROUP BY	");
		sqlQuery.append("	            shop_id,	");
		// Closes the middle subquery with the alias kpi. The other selected columns, such as
		// staff_owner_id and cal_type, take their values from one row of each group.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append(
					"	                routing_id) kpi");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append(
					"	                staff_id) kpi	");
		}

		// Routing codes and names are joined on kpi.routing_id, so rows without a matching routing
		// keep null routing columns.
		sqlQuery.append("	LEFT JOIN	");
		sqlQuery.append("	    routing r	");
		sqlQuery.append("	    ON kpi.routing_id = r.routing_id	");

		// The staff join mirrors the routing reports but is keyed on kpi.routing_id or
		// kpi.staff_id. Its visit plan values are added last because these placeholders come last
		// in the SQL.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            vp.routing_id,	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	        FROM	");
			sqlQuery.append("	            visit_plan vp,	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	        WHERE	");
			sqlQuery.append("	            1 = 1	");
			sqlQuery.append("	            AND vp.status IN (	");
			sqlQuery.append("	                0, 1	");
			sqlQuery.append("	            )	");
			sqlQuery.append("	            AND vp.shop_id = ? ");
			params.add(shopId);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.from_date, 0) = 0 THEN 0	");
			sqlQuery.append("	                    ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(reportDate);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.to_date, 0) = 0 THEN 1	");
			sqlQuery.append("	                    ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(reportDate);
			sqlQuery.append("	            AND s.staff_id = vp.staff_id	");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	        ON s.routing_id = kpi.routing_id	");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	          FROM	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	         WHERE 	");
			sqlQuery.append("	        	1 = 1 ");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	    	ON s.staff_id = kpi.staff_id ");
		}

		// Rows are sorted by routing_code; rows without a routing sort as null, which SQLite
		// places first in ascending order.
		sqlQuery.append("	        ORDER BY	").append("	            r.routing_code	");
		try {
			c = rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {
				do {
					// Each result row becomes a KpiStaffRow loaded with the configured kpis list
					// and is appended to dailyRows in routing order.
					KpiStaffRow kpiTuyen = new KpiStaffRow();
					kpiTuyen.loadKpiValues(c, kpis);
					dailyKpiReport.dailyRows.add(kpiTuyen);
				} while (c.moveToNext());

				// sumALL -SumDaily
				KpiStaffRow summaryDaily = getKpiValues(staffId, staffGroupId,
						shopId, 1);

				// The summary is built only when detail rows exist. For each configured KPI in
				// order, the summary item with an equal kpiName is taken, given the configured
				// decimalPlace and appended; otherwise a blank KpiItem holds the position.
				// dailySummary.kpis therefore ends with exactly kpis.size() entries.
				int sizeKpisName = kpis.size();
				int sizeKpis;
				for (int i = 0; i < sizeKpisName; i++) {
					sizeKpis = summaryDaily.kpis.size();
					// j is declared outside the inner loop so its final value shows whether a
					// match was found: it equals sizeKpis only when no break happened.
					int j;
					for (j = 0; j < sizeKpis; j++) {
						// A configured KPI with a null kpiName would throw NullPointerException
						// here. If two summary items share a name, the break takes the first one.
						// For example, configured A, B, C against summary items C, A gives A,
						// blank, C.
						if (kpis.get(i).kpiName.equals(summaryDaily.kpis.get(j).kpiName)) {
							summaryDaily.kpis.get(j).decimalPlace = kpis.get(i).decimalPlace;
							dailyKpiReport.dailySummary.kpis.add(summaryDaily.kpis
									.get(j));
							break;
						}
					}

					// A blank item keeps positions aligned with the configured list, so the
					// summary row lines up column for column with the detail rows.
					if (j >= sizeKpis) {
						dailyKpiReport.dailySummary.kpis.add(new KpiItem());
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return dailyKpiReport;
	}

	/**
	 * sum kpi
	 *
	 * @param staffOwnerId
	 * @param staffGroupId
	 * @param shopId
	 * @param dateType
	 * @return
	 */
	public KpiStaffRow getKpiValues(String staffOwnerId, String staffGroupId,
									String shopId, int dateType) {
		// Returns one KpiStaffRow holding a KPI item for each level_type 2 rpt_kpi row of the
		// given owner, group and shop. Unlike the detail reports, nothing is concatenated or
		// grouped here.
		String reportDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		String curDate = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		KpiStaffRow kpiSum = new KpiStaffRow();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		// The outer select only projects four columns from the inner query, keeping the rows in
		// ks.ordinal order.
		sqlQuery.append("	SELECT	");
		sqlQuery.append("	    kpi_name_en,	");
		sqlQuery.append("	    kpi_name_vi,	");
		sqlQuery.append("	    value_plan,	");
		sqlQuery.append("	    value	");
		sqlQuery.append("	FROM	");
		sqlQuery.append("	    (SELECT	");
		sqlQuery.append("	        ks.shop_id,	");
		sqlQuery.append("	        k.kpi_name_en,	");
		sqlQuery.append("	        k.kpi_name_vi,	");
		sqlQuery.append("	        rk.staff_owner_id,	");
		sqlQuery.append("	        rk.staff_group_id,	");
		sqlQuery.append("	        rk.routing_id,	");
		sqlQuery.append("	        rk.staff_id,	");
		sqlQuery.append("	        rk.cal_type,	");
		sqlQuery.append("	        rk.value_plan,	");
		sqlQuery.append("	        rk.value	");
		sqlQuery.append("	    FROM	");
		sqlQuery.append("	        kpi k,	");
		sqlQuery.append("	        kpi_shop ks,	");
		sqlQuery.append("	        rpt_kpi rk	");
		sqlQuery.append("	    WHERE	");
		sqlQuery.append("	        1 = 1	");
		// staffOwnerId is the staffId the report methods pass in, matched against the owner column
		// of rpt_kpi.
		sqlQuery.append("	        AND rk.staff_owner_id = ?	");
		params.add(staffOwnerId);

		sqlQuery.append("	        AND rk.staff_group_id = ?	");
		params.add(staffGroupId);

		sqlQuery.append("	        AND rk.shop_id = ?	");
		params.add(shopId);

		// level_type is fixed at 2 here; date_type comes from the caller, with 1 passed by the
		// daily report and 2 by the monthly one.
		sqlQuery.append("	        AND rk.level_type = ?	");
		params.add(String.valueOf(2));

		sqlQuery.append("	        AND rk.date_type = ?	");
		params.add(String.valueOf(dateType));

		sqlQuery.append(
				"	        AND substr(rk.sale_date, 1, 10) >= substr(?, 1, 10)	");
		// dateType 1 compares sale_date with today and 2 with the month's first day. This value
		// must be added here because its placeholder precedes the shop and kpi_shop ones.
		if (dateType == 1) {
			params.add(reportDate);
		} else if (dateType == 2) {
			params.add(curDate);
		}

		sqlQuery.append("	        AND k.status = 1	");
		sqlQuery.append("	        AND ks.shop_id = ?	");
		params.add(shopId);

		sqlQuery.append("	        AND (	");
		sqlQuery.append("	            CASE	");
		sqlQuery.append("	                WHEN Ifnull(ks.from_month, 0) = 0 THEN 0	");
		sqlQuery.append(
				"	                ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)	");
		sqlQuery.append("	            END	");
		sqlQuery.append("	        )	");
		params.add(curDate);
		sqlQuery.append("	        AND (	");
		sqlQuery.append("	            CASE	");
		sqlQuery.append("	                WHEN Ifnull(ks.to_month, 0) = 0 THEN 1	");
		sqlQuery.append(
				"	                ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)	");
		sqlQuery.append("	            END	");
		sqlQuery.append("	        )	");
		params.add(curDate);
		sqlQuery.append("	        AND ks.kpi_id = k.kpi_id	");
		sqlQuery.append("	        AND k.kpi_id = rk.kpi_id	");
		sqlQuery.append("	      ORDER BY ks.ordinal ASC )	");

		try {
			c = rawQuery(sqlQuery.toString(), params);

			// Each row goes through addKpiFromCursor. On an empty result the returned row has no
			// KPI items, and the callers then fill their summaries with blank items only.
			if (c != null && c.moveToFirst()) {
				do {
					kpiSum.addKpiFromCursor(c);
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return kpiSum;
	}

	/**
	 * KPI
	 *
	 * @param b
	 * @param kpis
	 * @return
	 */
	public DailyKpiReport getMonthlyKpiReport(Bundle b, ArrayList<KpiItem> kpis) {
		// Mirrors getDailyKpiReport but reads date_type 2 rows from the month's first day, storing
		// results in monthlyRows and monthlySummary; the visit plan windows still use today.
		String staffId = b.getString("staffId");
		String shopId = b.getString("shopId");
		String staffGroupId = b.getString("staffGroupId");
		String reportDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		String curDate = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);

		DailyKpiReport monthlyKpiReport = new DailyKpiReport();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();
		sqlQuery.append("	SELECT	");
		sqlQuery.append("	    s.staff_id            AS staff_id,	");
		sqlQuery.append("	    s.staff_code          AS staff_code,	");
		sqlQuery.append("	    s.staff_name          AS staff_name,	");
		sqlQuery.append("	    r.routing_id          AS routing_id,	");
		sqlQuery.append("	    r.routing_code        AS routing_code,	");
		sqlQuery.append("	    r.routing_name        AS routing_name,	");
		sqlQuery.append("	    kpi.kpi_name_en       AS kpi_value_name_en,	");
		sqlQuery.append("	    kpi.kpi_name_vi       AS kpi_value_name_vi,	");
		sqlQuery.append("	    kpi.kpi_value_plan    AS kpi_value_plan,	");
		sqlQuery.append("	    kpi.kpi_value         AS kpi_value	");
		sqlQuery.append("	FROM	");
		sqlQuery.append("	    (	");
		sqlQuery.append("	        SELECT	");
		sqlQuery.append("	            max(shop_id) shop_id,	");
		sqlQuery.append("	            staff_owner_id,	");
		sqlQuery.append("	            staff_group_id,	");
		sqlQuery.append("	            routing_id,	");
		sqlQuery.append("	            staff_id,	");
		sqlQuery.append("	            cal_type,	");
		sqlQuery.append("	            group_concat(kpi_name_en,	");
		sqlQuery.append("	            ';@;') kpi_name_en,	");
		sqlQuery.append("	            group_concat(kpi_name_vi,	");
		sqlQuery.append("	            ';@;') kpi_name_vi,	");
		sqlQuery.append("	            group_concat(ifnull(value_plan, 0),	");
		sqlQuery.append("	            ';@;') kpi_value_plan,	");
		sqlQuery.append("	            group_concat(ifnull(value, 0),	");
		sqlQuery.append("	            ';@;') kpi_value	");
		sqlQuery.append("	        FROM	");
		sqlQuery.append("	            (SELECT	");
		sqlQuery.append("	                ks.shop_id,	");
		sqlQuery.append("	                k.kpi_name_en,	");
		sqlQuery.append("	                k.kpi_name_vi,	");
		sqlQuery.append("	                rk.staff_owner_id,	");
		sqlQuery.append("	                rk.staff_group_id,	");
		sqlQuery.append("	                rk.routing_id,	");
		sqlQuery.append("	                rk.staff_id,	");
		sqlQuery.append("	                rk.cal_type,	");
		sqlQuery.append("	                rk.value_plan,	");
		sqlQuery.append("	                rk.value	");
		sqlQuery.append("	            FROM	");
		sqlQuery.append("	                kpi k,	");
		sqlQuery.append("	                kpi_shop ks,	");
		sqlQuery.append("	                rpt_kpi rk ");
		sqlQuery.append("	            WHERE	");
		sqlQuery.append("	                1 = 1	");
		sqlQuery.append("	                AND rk.shop_id = ? ");
		params.add(shopId);
		// cal_type follows the setting exactly as in the daily report, so the rows read match the
		// grouping chosen below.
		sqlQuery.append("	                AND rk.cal_type = ?	");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			params.add(String.valueOf(2));
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			params.add(String.valueOf(1));
		}
		sqlQuery.append("	                AND rk.level_type = ?	");
		params.add(String.valueOf(1));
		// Here the staff_group_id placeholder comes before date_type, so staffGroupId is added
		// before the 2. This order differs from the daily method and must stay matched to the
		// text.
		sqlQuery.append("	                AND rk.staff_group_id = ? ");
		params.add(staffGroupId);
		sqlQuery.append("	                AND rk.date_type = ?	");
		params.add(String.valueOf(2));
		// Keeps monthly KPI rows dated from the first day of the current month onward.
		sqlQuery.append(
				"	                AND substr(rk.sale_date, 1, 10) >= substr(?, 1, 10)	");
		params.add(curDate);
		sqlQuery.append("	                AND k.status = 1	");
		sqlQuery.append("	                AND ks.shop_id = ? ");
		params.add(shopId);
		sqlQuery.append("	                AND (	");
		sqlQuery.append("	                    CASE	");
		sqlQuery.append("	                        WHEN Ifnull(ks.from_month, 0) = 0 THEN 0	");
		sqlQuery.append(
				"	                        ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)	");
		sqlQuery.append("	                    END	");
		sqlQuery.append("	                )	");
		params.add(curDate);
		sqlQuery.append("	                AND (	");
		sqlQuery.append("	                    CASE	");
		sqlQuery.append("	                        WHEN Ifnull(ks.to_month, 0) = 0 THEN 1	");
		sqlQuery.append(
				"	                        ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)	");
		sqlQuery.append("	                    END	");
		sqlQuery.append("	                )	");
		params.add(curDate);
		sqlQuery.append("	                AND ks.kpi_id = k.kpi_id	");
		sqlQuery.append("	                AND k.kpi_id = rk.kpi_id	");
		sqlQuery.append("	                ORDER BY ks.ordinal ASC )	");
		sqlQuery.append("	        GROUP BY	");
		sqlQuery.append("	            shop_id,	");
		// The grouping key follows the setting, as in the daily report: routing_id for 2, staff_id
		// for 1.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append(
					"	                routing_id) kpi");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append(
					"	                staff_id) kpi	");
		}

		sqlQuery.append("	LEFT JOIN	");
		sqlQuery.append("	    routing r	");
		sqlQuery.append("	    ON kpi.routing_id = r.routing_id	");

		// The staff attachment is identical to the daily report's, bounded by today's visit plans
		// rather than the month start.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            vp.routing_id,	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	        FROM	");
			sqlQuery.append("	            visit_plan vp,	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	        WHERE	");
			sqlQuery.append("	            1 = 1	");
			sqlQuery.append("	            AND vp.status IN (	");
			sqlQuery.append("	                0, 1	");
			sqlQuery.append("	            )	");
			sqlQuery.append("	            AND vp.shop_id = ? ");
			params.add(shopId);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.from_date, 0) = 0 THEN 0	");
			sqlQuery.append("	                    ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(reportDate);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.to_date, 0) = 0 THEN 1	");
			sqlQuery.append("	                    ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(reportDate);
			sqlQuery.append("	            AND s.staff_id = vp.staff_id	");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	        ON s.routing_id = kpi.routing_id	");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	          FROM	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	         WHERE 	");
			sqlQuery.append("	        	1 = 1 ");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	    	ON s.staff_id = kpi.staff_id ");
		}
		sqlQuery.append("	        ORDER BY	").append("	            r.routing_code	");
		try {
			c = rawQuery(sqlQuery.toString(), params);

			if (c != null && c.moveToFirst()) {
				do {
					KpiStaffRow kpiTuyen = new KpiStaffRow();
					// Each row is loaded against the same configured kpis list, so its values come
					// out in configured order.
					kpiTuyen.loadKpiValues(c, kpis);
					monthlyKpiReport.monthlyRows.add(kpiTuyen);
				} while (c.moveToNext());

				// sumALL
				KpiStaffRow summaryDaily = getKpiValues(staffId, staffGroupId,
						shopId, 2);
				// Aligns the monthly summary from getKpiValues with dateType 2 to the configured
				// KPIs. It uses the same name matching and blank placeholders as the daily report,
				// so monthlySummary.kpis has kpis.size() entries.
				int sizeKpisName = kpis.size();
				int sizeKpis;
				for (int i = 0; i < sizeKpisName; i++) {
					sizeKpis = summaryDaily.kpis.size();
					int j;
					for (j = 0; j < sizeKpis; j++) {
						if (kpis.get(i).kpiName
								.equals(summaryDaily.kpis.get(j).kpiName)) {
							summaryDaily.kpis.get(j).decimalPlace = kpis.get(i).decimalPlace;
							monthlyKpiReport.monthlySummary.kpis
									.add(summaryDaily.kpis.get(j));
							break;
						}
					}

					// No match leaves j equal to sizeKpis, and a blank KpiItem keeps the column
					// position.
					if (j >= sizeKpis) {
						monthlyKpiReport.monthlySummary.kpis
								.add(new KpiItem());
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return monthlyKpiReport;
	}

	/**
	 * tuyen thang
	 *
	 * @param b
	 * @return
	 */
	public SummaryGroup getMonthlyRoutingReport(Bundle b) {
		// currentDate (now, with a time part) bounds the visit plan windows, and reportDate (month
		// start) bounds month_date. Only listB and itemB of the result are filled.
		String staffGroupId = b.getString("staffGroupId");
		String shopId = b.getString("shopId");
		String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		String reportDate = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		SummaryGroup summaryGroup = new SummaryGroup();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();
		sqlQuery.append("	SELECT	");
		sqlQuery.append("	    s.staff_name 	  	AS staff_name,	");
		sqlQuery.append("	    s.staff_id 		  	AS staff_id,	");
		sqlQuery.append("	    s.staff_code 	  	AS staff_code,	");
		sqlQuery.append("	    r.routing_code 	  	AS routing_code,	");
		sqlQuery.append("	    r.routing_name 	  	AS routing_name,	");
		sqlQuery.append("	    r.routing_id 	  	AS routing_id,	");
		sqlQuery.append("	    rsd.AMOUNT_PLAN  	AS amount_plan,	");
		sqlQuery.append("	    rsd.AMOUNT 			AS amount,	");
		sqlQuery.append("	    rsd.quantity 	  	AS quantity,	");
		sqlQuery.append("	    rsd.quantity_plan	AS quantity_plan	");
		sqlQuery.append("	FROM	");

		// For setting 2, monthly routing rows are joined to routing and to the staff planned on
		// each routing, then grouped by routing and ordered by routing_code as in the daily
		// report.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	    RPT_SALE_ROUTING_MONTH rsd	");
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    routing r	");
			sqlQuery.append("	    ON rsd.routing_id = r.routing_id	");

			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT	");
			sqlQuery.append("	            vp.routing_id,	");
			sqlQuery.append("	            s.staff_id,	");
			sqlQuery.append("	            s.staff_name,	");
			sqlQuery.append("	            s.staff_code	");
			sqlQuery.append("	        FROM	");
			sqlQuery.append("	            visit_plan vp,	");
			sqlQuery.append("	            staff s	");
			sqlQuery.append("	        WHERE	");
			sqlQuery.append("	            1 = 1	");
			sqlQuery.append("	            AND vp.status IN (	");
			sqlQuery.append("	                0, 1	");
			sqlQuery.append("	            )	");
			sqlQuery.append("	            AND vp.shop_id = ? ");
			params.add(shopId);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.from_date, 0) = 0 THEN 0	");
			sqlQuery.append("	                    ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			// Visit plan windows are checked against today's date part, taken from the full
			// timestamp by substr.
			params.add(currentDate);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.to_date, 0) = 0 THEN 1	");
			sqlQuery.append("	                    ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(currentDate);
			sqlQuery.append("	            AND s.staff_id = vp.staff_id	");
			sqlQuery.append("	    ) s	");
			sqlQuery.append("	        ON s.routing_id = rsd.routing_id	");

			sqlQuery.append("	        WHERE	").append("	            1 = 1	")
					.append("	            AND rsd.staff_group_id = ? ");
			params.add(staffGroupId);

			sqlQuery.append("	            AND rsd.shop_id = ?	");
			params.add(shopId);

			// Keeps monthly rows whose month_date is on or after the first day of the current
			// month.
			sqlQuery.append(
					"	            AND substr(rsd.month_date, 1, 10) >= substr(?, 1, 10) ");
			params.add(reportDate);

			sqlQuery.append("	        GROUP BY	").append("	            r.routing_id	")
					.append("	        ORDER BY	").append("	            r.routing_code	");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			// For setting 1, the inner query sums amount and quantity per staff across month rows
			// since the month start, but leaves amount_plan and quantity_plan unsummed, so they
			// come from one row of each staff. Two rows with amounts 40 and 60 and plan 200 each
			// give amount 100 and plan 200.
			sqlQuery.append("	    (SELECT	");
			sqlQuery.append("	        amount_plan,	");
			sqlQuery.append("	        sum(amount) amount,	");
			sqlQuery.append("	        quantity_plan,	");
			sqlQuery.append("	        sum(quantity) quantity,	");
			sqlQuery.append("	        staff_id	");
			sqlQuery.append("	    FROM	");
			sqlQuery.append("	        RPT_SALE_STAFF_MONTH	");
			sqlQuery.append("	    WHERE	");
			sqlQuery.append("	        staff_group_id = ?	");
			// The params order here is staffGroupId, shopId and reportDate for the inner query,
			// then staffGroupId and two copies of currentDate for the visit plan join.
			params.add(staffGroupId);
			sqlQuery.append("	        AND shop_id = ?	");
			params.add(shopId);
			sqlQuery.append("	        AND substr(month_date, 1, 10) >= substr(?, 1, 10)	");
			params.add(reportDate);
			sqlQuery.append("	    GROUP BY	");
			sqlQuery.append("	        staff_id) rsd	");
			// Attaches routing columns to each staff row through the subquery aliased r, which
			// holds visit plans for routings of this group whose window covers today. A staff
			// matching several subquery rows appears once per match.
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    (	");
			sqlQuery.append("	        SELECT * ");
			sqlQuery.append("	          FROM visit_plan vp,	");
			sqlQuery.append("	               routing r	");
			sqlQuery.append("	        WHERE	");
			sqlQuery.append("	            r.staff_group_id = ?	");
			params.add(staffGroupId);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.from_date, 0) = 0 THEN 0	");
			sqlQuery.append("	                    ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(currentDate);
			sqlQuery.append("	            AND (	");
			sqlQuery.append("	                CASE	");
			sqlQuery.append("	                    WHEN Ifnull(vp.to_date, 0) = 0 THEN 1	");
			sqlQuery.append("	                    ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)	");
			sqlQuery.append("	                END	");
			sqlQuery.append("	            )	");
			params.add(currentDate);
			sqlQuery.append("	            AND r.routing_id = vp.routing_id	");
			sqlQuery.append("	    ) r	");
			sqlQuery.append("	        ON rsd.staff_id = r.staff_id	");
			// Staff names and codes are joined directly on the summed rows' staff_id.
			sqlQuery.append("	LEFT JOIN	");
			sqlQuery.append("	    staff s	");
			sqlQuery.append("	        ON s.staff_id = rsd.staff_id	");
		}

		try {
			c = rawQuery(sqlQuery.toString(), params);
			// Rows go into listB, and itemB totals accumulate from them as in the daily report.
			if (c != null && c.moveToFirst()) {
				do {
					RoutingStaffAmount routingStaffAmount = new RoutingStaffAmount();
					routingStaffAmount.loadFromCursor(c);
					summaryGroup.listB.add(routingStaffAmount);

					summaryGroup.itemB.amountPlan += routingStaffAmount.amountPlan;
					summaryGroup.itemB.amount += routingStaffAmount.amount;
					summaryGroup.itemB.quantityPlan += routingStaffAmount.quantityPlan;
					summaryGroup.itemB.quantity += routingStaffAmount.quantity;
				} while (c.moveToNext());

				// Monthly shortfall: with amountPlan 1000 and amount 1200 it is 0, and with amount
				// 700 it is 300.
				summaryGroup.itemB.amountDiff = summaryGroup.itemB.amountPlan > summaryGroup.itemB.amount
						? summaryGroup.itemB.amountPlan - summaryGroup.itemB.amount
						: 0;

				// The monthly amount and quantity statuses use the same calcPercent call with 3 as
				// the daily totals.
				summaryGroup.itemB.status = DateUtils.calcPercent(3, summaryGroup.itemB.amount,
						summaryGroup.itemB.amountPlan);

				summaryGroup.itemB.quantityDiff = summaryGroup.itemB.quantityPlan > summaryGroup.itemB.quantity
						? summaryGroup.itemB.quantityPlan - summaryGroup.itemB.quantity
						: 0;
				summaryGroup.itemB.quantityStatus = DateUtils.calcPercent(3, summaryGroup.itemB.quantity,
						summaryGroup.itemB.quantityPlan);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return summaryGroup;
	}

	/**
	 * Lich su ban hang
	 * @param customerId
	 * @param staffId
	 * @param routingId
	 * @return
	 */
	public KpiReport getVisitLog(String customerId, String staffId, int routingId) {
		// A routingId of 0 is bound as -1 and a null staffId as the string "-1", so each equality
		// filter still receives a bound value instead of null.
		int routingId2 = (routingId == 0 ? -1 : routingId);
		String staffId2 = (staffId == null ? "-1" : staffId);
		ArrayList<String> params = new ArrayList<String>();
		// start_time is formatted as day/month/year, then two spaces and hour:minute, and returned
		// as THOI_GIAN; object_type comes back as TRANG_THAI. Only log entries with object_type 0
		// or 1 are read.
		StringBuffer sqlQuery = new StringBuffer()
				.append("SELECT Strftime('%d/%m/%Y  %H:%M', al.start_time) THOI_GIAN, ")
				.append("       al.object_type                              TRANG_THAI ")
				.append("        FROM   action_log al ")
				.append("        WHERE  al.object_type IN (0, 1) ")
				.append("               AND al.customer_id = ? ");
		params.add(customerId);
		sqlQuery.append("               AND al.routing_id = ? ");
		// The int routing id is turned into a string by concatenation because every bind value in
		// params is a String.
		params.add(""+routingId2);
		sqlQuery.append("               AND al.staff_id = ? ");
		params.add(staffId2);
		// EXISTS keeps only logs whose staff has a staff type linked to a channel_type row with
		// object_type 3 or 4 and type 2.
		sqlQuery.append("               AND EXISTS (SELECT st.staff_id ")
				.append("                           FROM   channel_type ch, ")
				.append("                                  staff st ")
				.append("                           WHERE  ch.object_type IN ( 3,4 ) ")
				.append("                                  AND ch.type = 2 ")
				.append("                                  AND ch.channel_type_id = st.staff_type_id ")
				.append("                                  AND st.staff_id = al.staff_id) ")
				.append("       AND Date(al.start_time) >= ? ");
		// Date(start_time) yields yyyy-MM-dd, which is compared with the month start in the same
		// format, so entries from the first day of the current month onward are returned.
		params.add(DateUtils.getMonthStartDate("yyyy-MM-dd", 0));
		KpiReport re = new KpiReport();
		// items is set to an empty list before reading, so a caller gets an empty list rather than
		// null when no log matches.
		re.items = new ArrayList<>();
		Cursor c = null;
		try {
			c = rawQuery(sqlQuery.toString(), params);
			if (c != null && c.moveToFirst()) {
				do {
					// Each matching log row is handed to the report's own addFromCursor in the
					// order the query returns it.
					re.addFromCursor(c);
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		return re;

	}

	/**
	 * group kpi daily
	 *
	 * @param b
	 * @param kpiItems cau hinh
	 */
	public GroupKpiReport getGroupDailyKpi(Bundle b, List<KpiItem> kpiItems) {

		// staffOwnerId selects whose staff are listed; shopId filters KPI rows. Daily rows need a
		// sale_date of today or later, and kpi_shop links must cover the month start.
		String staffOwnerId = b.getString("staffOwnerId");
		String shopId = b.getString("shopId");
		String reportDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		String curDate = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		GroupKpiReport groupKpiReport = new GroupKpiReport();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();
		// GS_INFOR yields one row per active group membership of an active staff member owned by
		// staffOwnerId whose channel type has object_type 2, along with the group code and name. A
		// staff member in two groups therefore gives two rows.
		sqlQuery.append("SELECT	")
				.append("	GS_INFOR.staff_group_id AS staff_group_id,	")
				.append("	GS_INFOR.staff_group_code AS staff_group_code,	")
				.append("	GS_INFOR.staff_group_name AS staff_group_name,	")
				.append("	GS_INFOR.staff_id AS staff_gs_id,	")
				.append("	GS_INFOR.staff_code AS staff_gs_code,	")
				.append("	GS_INFOR.staff_name AS staff_gs_name,	")
				.append("	kpi.kpi_name_en AS kpi_value_name_en,	")
				.append("	kpi.kpi_name_vi AS kpi_value_name_vi,	")
				.append("	kpi.kpi_value_plan AS kpi_value_plan,	")
				.append("	kpi.kpi_value AS kpi_value	")
				.append("FROM	")
				.append("(SELECT SGD.STAFF_GROUP_ID, ST.STAFF_ID, STAFF_NAME, STAFF_CODE, ")
				.append("        SG.STAFF_GROUP_CODE, SG.STAFF_GROUP_NAME ")
				.append("FROM STAFF ST, STAFF_GROUP_DETAIL SGD, STAFF_GROUP SG, CHANNEL_TYPE CT ")
				.append("WHERE ST.STAFF_ID = SGD.STAFF_ID ")
				.append("AND CT.CHANNEL_TYPE_ID = ST.STAFF_TYPE_ID ")
				.append("AND SG.STAFF_GROUP_ID = SGD.STAFF_GROUP_ID ")
				.append("AND ST.STATUS = 1 ")
				.append("AND CT.OBJECT_TYPE = 2 ")
				.append("AND ST.STAFF_OWNER_ID = ? ");
		params.add(staffOwnerId);
		// The LEFT JOIN adds each staff group's KPI names and values, concatenated with ';@;'.
		// Groups with no level_type 2 daily rows keep null KPI columns but still appear.
		sqlQuery.append("AND SGD.STATUS = 1) GS_INFOR ")
				.append("LEFT JOIN ")
				.append("(SELECT	")
				.append("	            staff_group_id,	")
				.append("	            group_concat(kpi_name_en, ';@;') kpi_name_en,	")
				.append("	            group_concat(kpi_name_vi, ';@;') kpi_name_vi,	")
				.append("	            group_concat(ifnull(value_plan, 0), ';@;') kpi_value_plan,	")
				.append("	            group_concat(ifnull(value, 0), ';@;') kpi_value	")
				.append("FROM	")
				.append(" (SELECT	")
				.append("	       ks.shop_id,	")
				.append("	       k.kpi_name_en,	")
				.append("	       k.kpi_name_vi,	")
				.append("	       rk.staff_group_id,	")
				.append("	       rk.cal_type,	")
				.append("	       rk.value_plan,	")
				.append("	       rk.value	")
				.append("	FROM	")
				.append("	       kpi k,	")
				.append("	       kpi_shop ks,	")
				.append("	       rpt_kpi rk ")
				.append("	WHERE	")
				.append("	                1 = 1	")
				.append("	                AND rk.shop_id = ? ");
		params.add(shopId);
		sqlQuery.append("	                AND rk.level_type = ?	");
		params.add(String.valueOf(2));
		// date_type = 1 (daily)
		sqlQuery.append("	                AND rk.date_type = ?	");
		params.add(String.valueOf(1));
		sqlQuery.append("	                AND substr(rk.sale_date, 1, 10) >= substr(?, 1, 10) ");
		params.add(reportDate);
		sqlQuery.append("	                AND k.status = 1	");
		sqlQuery.append("	                AND ks.shop_id = ? ");
		params.add(shopId);
		sqlQuery.append("	                AND (	");
		sqlQuery.append("	                    CASE	");
		sqlQuery.append("	                        WHEN Ifnull(ks.from_month, 0) = 0 THEN 0	");
		sqlQuery.append(
				"	                        ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)	");
		sqlQuery.append("	                    END	");
		sqlQuery.append("	                )	");
		params.add(curDate);
		sqlQuery.append("	                AND (	");
		sqlQuery.append("	                    CASE	");
		sqlQuery.append("	                        WHEN Ifnull(ks.to_month, 0) = 0 THEN 1	");
		sqlQuery.append(
				"	                        ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)	");
		sqlQuery.append("	                    END	");
		sqlQuery.append("	                )	");
		params.add(curDate);
		sqlQuery.append("	                AND ks.kpi_id = k.kpi_id	");
		sqlQuery.append("	                AND k.kpi_id = rk.kpi_id	");
		// Rows are ordered by group and then by KPI ordinal before grouping, so each group's lists
		// follow the configured order.
		sqlQuery.append(
				"	            ORDER BY staff_group_id, ks.ordinal ASC )	");
		// Final rows are sorted by the staff member's code and name, then by group code.
		sqlQuery.append("	 GROUP BY staff_group_id) kpi ")
				.append("ON GS_INFOR.STAFF_GROUP_ID = kpi.staff_group_id ")
				.append("ORDER BY staff_gs_code, staff_gs_name, staff_group_code	");
		try {
			c = rawQuery(sqlQuery.toString(), params);
			if (c != null && c.moveToFirst()) {
				// vological collects one summary item per KPI position. index counts rows whose
				// KPI list was not empty, so the first such row seeds the list and later rows only
				// add to it.
				List<KpiItem> vological = new ArrayList<KpiItem>();
				int index = 0;

				do {
					GroupKpiItem groupKpiItem = new GroupKpiItem();
					// Each row is loaded against the configured kpiItems and added to the daily
					// items whether or not it carries any KPI values.
					groupKpiItem.loadStaffKpi(c, kpiItems);
					groupKpiReport.getDailyItems().add(groupKpiItem);

					// average
					if (!(groupKpiItem.getKpiList() == null || groupKpiItem.getKpiList().isEmpty())) {
						for (int i = 0; i < groupKpiItem.getKpiList().size(); i++) {
							KpiItem kpi = (KpiItem) groupKpiItem.getKpiList().get(i);
							// Seeding copies the first row's values, even zeros, but counts a
							// value or plan only when it is nonzero, so a zero seed does not weigh
							// on a later average.
							if (index == 0) {
								KpiItem kpiNew = new KpiItem();
								kpiNew.kpiName = kpi.kpiName;
								kpiNew.decimalPlace = kpi.decimalPlace;
								kpiNew.value = kpi.value;
								kpiNew.valuePlan = kpi.valuePlan;
								kpiNew.calcType = kpi.calcType;

								if (kpi.valuePlan != 0) {
									kpiNew.valuePlanCount++;
								}

								if (kpi.value != 0) {
									kpiNew.valueCount++;
								}

								vological.add(kpiNew);
							} else {
								// Later rows add only nonzero values and count them. This relies
								// on every row's KPI list keeping the same order and being no
								// longer than the first non-empty one; a longer list makes
								// vological.get(i) throw IndexOutOfBoundsException.
								if (kpi.valuePlan != 0) {
									vological.get(i).valuePlanCount++;
									vological.get(i).valuePlan = vological.get(i).valuePlan + kpi.valuePlan;
								}

								if (kpi.value != 0) {
									vological.get(i).valueCount++;
									vological.get(i).value = vological.get(i).value + kpi.value;
								}
							}
						}

						index++;
					}
				} while (c.moveToNext());

                // For calcType 2 the sums become averages over the nonzero entries; other
                // calcTypes keep the sums. Values 10, 0 and 20 across three groups give sum 30 and
                // count 2, so 15 for calcType 2 and 30 otherwise.
                for (int i = 0; i < vological.size(); i++) {
                    KpiItem kpiItem = vological.get(i);
                    if (kpiItem.valuePlanCount != 0 && kpiItem.calcType == 2) {
                        kpiItem.valuePlan = kpiItem.valuePlan / kpiItem.valuePlanCount;
                    }

                    if (kpiItem.valueCount != 0 && kpiItem.calcType == 2) {
                        kpiItem.value = kpiItem.value / kpiItem.valueCount;
                    }
                }

                // The summary is set only when the query returned rows; an empty result leaves the
                // daily summary as GroupKpiReport initializes it.
                groupKpiReport.setDailySummary(vological);
            }
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return groupKpiReport;
	}

	/**
	 * group kpi monthly
	 *
	 * @param b
	 * @param kpiItems cau hinh
	 */
	public GroupKpiReport getGroupMonthlyKpi(Bundle b, List<KpiItem> kpiItems) {
		// Same as getGroupDailyKpi except that it reads date_type 2 rows from the month's first
		// day onward and fills the monthly items and summary. There is no today-based bound value
		// here.
		String staffOwnerId = b.getString("staffOwnerId");
		String shopId = b.getString("shopId");
		String curDate = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		GroupKpiReport groupKpiReport = new GroupKpiReport();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();
		sqlQuery.append("SELECT	")
				.append("	GS_INFOR.staff_group_id AS staff_group_id,	")
				.append("	GS_INFOR.staff_group_code AS staff_group_code,	")
				.append("	GS_INFOR.staff_group_name AS staff_group_name,	")
				.append("	GS_INFOR.staff_id AS staff_gs_id,	")
				.append("	GS_INFOR.staff_code AS staff_gs_code,	")
				.append("	GS_INFOR.staff_name AS staff_gs_name,	")
				.append("	kpi.kpi_name_en AS kpi_value_name_en,	")
				.append("	kpi.kpi_name_vi AS kpi_value_name_vi,	")
				.append("	kpi.kpi_value_plan AS kpi_value_plan,	")
				.append("	kpi.kpi_value AS kpi_value	")
				.append("FROM	")
				.append("(SELECT SGD.STAFF_GROUP_ID, ST.STAFF_ID, STAFF_NAME, STAFF_CODE, ")
				.append("        SG.STAFF_GROUP_CODE, SG.STAFF_GROUP_NAME ")
				.append("FROM STAFF ST, STAFF_GROUP_DETAIL SGD, STAFF_GROUP SG, CHANNEL_TYPE CT ")
				.append("WHERE ST.STAFF_ID = SGD.STAFF_ID ")
				.append("AND CT.CHANNEL_TYPE_ID = ST.STAFF_TYPE_ID ")
				.append("AND SG.STAFF_GROUP_ID = SGD.STAFF_GROUP_ID ")
				.append("AND ST.STATUS = 1 ")
				.append("AND CT.OBJECT_TYPE = 2 ")
				.append("AND ST.STAFF_OWNER_ID = ? ");
		params.add(staffOwnerId);
		sqlQuery.append("AND SGD.STATUS = 1) GS_INFOR ")
				.append("LEFT JOIN ")
				.append("(SELECT	")
				.append("	            staff_group_id,	")
				.append("	            group_concat(kpi_name_en, ';@;') kpi_name_en,	")
				.append("	            group_concat(kpi_name_vi, ';@;') kpi_name_vi,	")
				.append("	            group_concat(ifnull(value_plan, 0), ';@;') kpi_value_plan,	")
				.append("	            group_concat(ifnull(value, 0), ';@;') kpi_value	")
				.append("FROM	")
				.append(" (SELECT	")
				.append("	       ks.shop_id,	")
				.append("	       k.kpi_name_en,	")
				.append("	       k.kpi_name_vi,	")
				.append("	       rk.staff_group_id,	")
				.append("	       rk.cal_type,	")
				.append("	       rk.value_plan,	")
				.append("	       rk.value	")
				.append("	FROM	")
				.append("	       kpi k,	")
				.append("	       kpi_shop ks,	")
				.append("	       rpt_kpi rk ")
				.append("	WHERE	")
				.append("	                1 = 1	")
				.append("	                AND rk.shop_id = ? ");
		// The bind order is staffOwnerId, shopId, level_type 2, date_type 2, curDate, shopId, and
		// then curDate twice, matching the placeholders.
		params.add(shopId);
		sqlQuery.append("	                AND rk.level_type = ?	");
		params.add(String.valueOf(2));
		// date_type = 2 (monthly)
		sqlQuery.append("	                AND rk.date_type = ?	");
		params.add(String.valueOf(2));
		sqlQuery.append("	                AND substr(rk.sale_date, 1, 10) >= substr(?, 1, 10) ");
		params.add(curDate);
		sqlQuery.append("	                AND k.status = 1	");
		sqlQuery.append("	                AND ks.shop_id = ? ");
		params.add(shopId);
		sqlQuery.append("	                AND (	");
		sqlQuery.append("	                    CASE	");
		sqlQuery.append("	                        WHEN Ifnull(ks.from_month, 0) = 0 THEN 0	");
		sqlQuery.append(
				"	                        ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)	");
		sqlQuery.append("	                    END	");
		sqlQuery.append("	                )	");
		params.add(curDate);
		sqlQuery.append("	                AND (	");
		sqlQuery.append("	                    CASE	");
		sqlQuery.append("	                        WHEN Ifnull(ks.to_month, 0) = 0 THEN 1	");
		sqlQuery.append(
				"	                        ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)	");
		sqlQuery.append("	                    END	");
		sqlQuery.append("	                )	");
		params.add(curDate);
		sqlQuery.append("	                AND ks.kpi_id = k.kpi_id	");
		sqlQuery.append("	                AND k.kpi_id = rk.kpi_id	");
		sqlQuery.append(
				"	            ORDER BY staff_group_id, ks.ordinal ASC )	");
		sqlQuery.append("	 GROUP BY staff_group_id) kpi ")
				.append("ON GS_INFOR.STAFF_GROUP_ID = kpi.staff_group_id ")
				.append("ORDER BY staff_gs_code, staff_gs_name, staff_group_code	");
		try {
			c = rawQuery(sqlQuery.toString(), params);
			if (c != null && c.moveToFirst()) {
				// vlStrategy gathers per-position totals and nonzero counts exactly as in the
				// daily group report, with the same precondition on list lengths and order.
				List<KpiItem> vlStrategy = new ArrayList<KpiItem>();
				int index = 0;

				do {
					GroupKpiItem groupKpiItem = new GroupKpiItem();
					groupKpiItem.loadStaffKpi(c, kpiItems);
					groupKpiReport.getMonthlyItems().add(groupKpiItem);
					// average
					if (!(groupKpiItem.getKpiList() == null || groupKpiItem.getKpiList().isEmpty())) {
						for (int i = 0; i < groupKpiItem.getKpiList().size(); i++) {
							KpiItem kpi = (KpiItem) groupKpiItem.getKpiList().get(i);
							// The first row with KPI values seeds each position; its zero values
							// are copied but not counted.
							if (index == 0) {
								KpiItem kpiNew = new KpiItem();
								kpiNew.kpiName = kpi.kpiName;
								kpiNew.decimalPlace = kpi.decimalPlace;
								kpiNew.value = kpi.value;
								kpiNew.valuePlan = kpi.valuePlan;
								kpiNew.calcType = kpi.calcType;

								if (kpi.valuePlan != 0) {
									kpiNew.valuePlanCount++;
								}

								if (kpi.value != 0) {
									kpiNew.valueCount++;
								}

								vlStrategy.add(kpiNew);
							} else {
								// Later rows contribute only nonzero plans and values, so zeros
								// neither add to the sum nor increase the divisor.
								if (kpi.valuePlan != 0) {
									vlStrategy.get(i).valuePlanCount++;
									vlStrategy.get(i).valuePlan = vlStrategy.get(i).valuePlan + kpi.valuePlan;
								}

								if (kpi.value != 0) {
									vlStrategy.get(i).valueCount++;
									vlStrategy.get(i).value = vlStrategy.get(i).value + kpi.value;
								}
							}
						}

						index++;
					}
				} while (c.moveToNext());

                // For calcType 2, monthly sums become averages over their nonzero counts; a count
                // of 0 leaves the seeded value untouched.
                for (int i = 0; i < vlStrategy.size(); i++) {
                    KpiItem kpiItem = vlStrategy.get(i);
                    if (kpiItem.valuePlanCount != 0 && kpiItem.calcType == 2) {
                        kpiItem.valuePlan = kpiItem.valuePlan / kpiItem.valuePlanCount;
                    }

                    if (kpiItem.valueCount != 0 && kpiItem.calcType == 2) {
                        kpiItem.value = kpiItem.value / kpiItem.valueCount;
                    }
                }

                // Set only when rows existed, as in the daily variant.
                groupKpiReport.setMonthlySummary(vlStrategy);
            }
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return groupKpiReport;
	}

	/**
	 * NVGS , daily
	 *
	 * @param b
	 * @return
	 */
	public StockSummary getStaffGroupDailyReport(Bundle b) {
		// Lists each owned staff member's groups with that group's daily sales totals for the shop
		// from today onward, then sums those rows into itemA; rows go into listA.
		String staffOwnerId = b.getString("staffOwnerId");
		String shopId = b.getString("shopId");
		String curDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		StockSummary stockSummary = new StockSummary();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();
		sqlQuery.append("SELECT	");
		sqlQuery.append("	GS_INFOR.STAFF_GROUP_ID as STAFF_GROUP_ID,	");
		sqlQuery.append("	GS_INFOR.STAFF_GROUP_CODE as STAFF_GROUP_CODE,	");
		sqlQuery.append("	GS_INFOR.STAFF_GROUP_NAME as STAFF_GROUP_NAME,	");
		sqlQuery.append("	GS_INFOR.STAFF_ID as STAFF_GS_ID,	");
		sqlQuery.append("	GS_INFOR.STAFF_CODE as STAFF_GS_CODE,	");
		sqlQuery.append("	GS_INFOR.STAFF_NAME as STAFF_GS_NAME,	");
		sqlQuery.append("	RPT_SALE.amount_plan as amount_plan,	");
		sqlQuery.append("	RPT_SALE.amount as amount,	");
		sqlQuery.append("	RPT_SALE.quantity as quantity,	");
		sqlQuery.append("	RPT_SALE.quantity_plan as quantity_plan	");
		sqlQuery.append("FROM	");
		// GS_INFOR is built exactly as in the group KPI reports, so the same staff-and-group rows
		// appear in the same order.
		sqlQuery.append("	(SELECT SGD.STAFF_GROUP_ID, SG.STAFF_GROUP_CODE, 	");
		sqlQuery.append("	SG.STAFF_GROUP_NAME, ST.STAFF_ID , STAFF_NAME , STAFF_CODE	");
		sqlQuery.append("	FROM STAFF ST, STAFF_GROUP_DETAIL SGD, CHANNEL_TYPE CT, STAFF_GROUP SG	");
		sqlQuery.append("	WHERE ST.STAFF_ID = SGD.STAFF_ID	");
		sqlQuery.append("	AND CT.CHANNEL_TYPE_ID = ST.STAFF_TYPE_ID	");
		sqlQuery.append("	AND ST.STATUS = 1	");
		sqlQuery.append("	AND CT.OBJECT_TYPE = 2	");
		sqlQuery.append("	AND SG.staff_group_id = SGD.staff_group_id	");
		sqlQuery.append("	AND ST.STAFF_OWNER_ID = ?	");
		params.add(staffOwnerId);
		sqlQuery.append("	AND SGD.STATUS = 1) GS_INFOR	");
		sqlQuery.append("LEFT JOIN	");
		// Sums daily plan and actual figures per staff group across the whole shop, reading the
		// table that matches the setting. A group with no sales rows keeps null sales columns
		// after the LEFT JOIN.
		sqlQuery.append("( SELECT	");
		sqlQuery.append("	    rsd.staff_group_id as staff_group_id,	");
		sqlQuery.append("	    sum(rsd.amount_plan_day)   AS amount_plan,	");
		sqlQuery.append("	    sum(rsd.amount)            AS amount,	");
		sqlQuery.append("	    sum(rsd.quantity)          AS quantity,	");
		sqlQuery.append("	    sum(rsd.quantity_plan_day) AS quantity_plan	");
		sqlQuery.append("	FROM	");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	    RPT_SALE_ROUTING_DAILY rsd ");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append("	    RPT_SALE_STAFF_DAILY rsd ");
		}
		sqlQuery.append("	WHERE	").append("	            1 = 1	")
				.append("	            AND rsd.shop_id = ?	");
		params.add(shopId);

		// The sale_date filter keeps today's and later rows, compared on the yyyy-MM-dd part only.
		sqlQuery.append("	            AND substr(rsd.sale_date, 1, 10) >= substr(?, 1, 10) ");
		params.add(curDate);

		sqlQuery.append("	        GROUP BY rsd.staff_group_id) RPT_SALE ")
				.append("	on RPT_SALE.staff_group_id = GS_INFOR.STAFF_GROUP_ID ")
				.append("ORDER BY STAFF_GS_CODE, STAFF_GS_NAME, STAFF_GROUP_CODE ASC	");

		try {
			c = rawQuery(sqlQuery.toString(), params);
			if (c != null && c.moveToFirst()) {
				// Quantities are summed in long and amounts in double, mirroring the getter types
				// used below.
				long sumQuantityPlan = 0;
				long sumQuantity = 0;
				long sumQuantityDiff = 0;

				double sumAmount = 0;
				double sumAmountPlan = 0;
				double sumAmountDiff = 0;

				do {
					ProductItem productItem = new ProductItem();
					productItem.loadFromCursor(c);
					stockSummary.getListA().add(productItem);

					// The shortfalls are summed per row rather than recomputed from the totals.
					// Rows with plan 100 and amount 120 plus plan 100 and amount 50 give
					// amountDiff 0 + 50 = 50 if ProductItem floors at zero, while the totals
					// differ by only 30.
					sumAmount += productItem.getAmount();
					sumAmountDiff += productItem.getAmountDiff();
					sumQuantityPlan += productItem.getQuantityPlan();
					sumQuantity += productItem.getQuantity();

					sumAmountPlan += productItem.getAmountPlan();
					sumQuantityDiff += productItem.getQuantityDiff();
				} while (c.moveToNext());

				// Totals go into itemA; they are set only when at least one row exists.
				stockSummary.getItemA().setAmountDiff(sumAmountDiff);
				stockSummary.getItemA().setAmount(sumAmount);
				stockSummary.getItemA().setAmountPlan(sumAmountPlan);
				stockSummary.getItemA().setQuantity(sumQuantity);
				stockSummary.getItemA().setQuantityPlan(sumQuantityPlan);
				stockSummary.getItemA().setQuantityDiff(sumQuantityDiff);
				// The amount status is computed from the summed amount and the summed plan,
				// passed in that order.
				int status = DateUtils.calcPercent(3, stockSummary.getItemA().getAmount(),
						stockSummary.getItemA().getAmountPlan());
				// The same computed value is stored as both status and amountPercent, and the
				// quantity value below is likewise stored twice.
				stockSummary.getItemA().setStatus(status);
				stockSummary.getItemA().setAmountPercent(status);
				int statusQuantity = DateUtils.calcPercent(3, stockSummary.getItemA().getQuantity(),
						stockSummary.getItemA().getQuantityPlan());
				stockSummary.getItemA().setQuantityStatus(statusQuantity);
				stockSummary.getItemA().setQuantityPercent(statusQuantity);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return stockSummary;
	}

	/**
	 * NVGS, month
	 *
	 * @param b
	 * @return
	 */
	public StockSummary getStaffGroupMonthlyReport(Bundle b) {
		// Monthly counterpart of getStaffGroupDailyReport. It reads the month tables from the
		// month's first day onward and fills listB and itemB instead of listA and itemA.
		String staffOwnerId = b.getString("staffOwnerId");
		String shopId = b.getString("shopId");
		String curDate = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		StockSummary stockSummary = new StockSummary();
		Cursor c = null;
		StringBuffer sqlQuery = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();
		sqlQuery.append("SELECT	");
		sqlQuery.append("	GS_INFOR.STAFF_GROUP_ID as STAFF_GROUP_ID,	");
		sqlQuery.append("	GS_INFOR.STAFF_GROUP_CODE as STAFF_GROUP_CODE,	");
		sqlQuery.append("	GS_INFOR.STAFF_GROUP_NAME as STAFF_GROUP_NAME,	");
		sqlQuery.append("	GS_INFOR.STAFF_ID as STAFF_GS_ID,	");
		sqlQuery.append("	GS_INFOR.STAFF_CODE as STAFF_GS_CODE,	");
		sqlQuery.append("	GS_INFOR.STAFF_NAME as STAFF_GS_NAME,	");
		sqlQuery.append("	rsd.amount_plan as amount_plan,	");
		sqlQuery.append("	rsd.amount as amount,	");
		sqlQuery.append("	rsd.quantity as quantity,	");
		sqlQuery.append("	rsd.quantity_plan as quantity_plan	");
		sqlQuery.append("FROM	");
		sqlQuery.append("	(SELECT SGD.STAFF_GROUP_ID, SG.STAFF_GROUP_CODE, 	");
		sqlQuery.append("	SG.STAFF_GROUP_NAME, ST.STAFF_ID , STAFF_NAME , STAFF_CODE	");
		sqlQuery.append("	FROM STAFF ST, STAFF_GROUP_DETAIL SGD, CHANNEL_TYPE CT, STAFF_GROUP SG	");
		sqlQuery.append("	WHERE ST.STAFF_ID = SGD.STAFF_ID	");
		sqlQuery.append("	AND CT.CHANNEL_TYPE_ID = ST.STAFF_TYPE_ID	");
		sqlQuery.append("	AND ST.STATUS = 1	");
		sqlQuery.append("	AND CT.OBJECT_TYPE = 2	");
		sqlQuery.append("	AND SG.staff_group_id = SGD.staff_group_id	");
		sqlQuery.append("	AND ST.STAFF_OWNER_ID = ?	");
		params.add(staffOwnerId);
		sqlQuery.append("	AND SGD.STATUS = 1) GS_INFOR	");

		// Sums monthly plan and actual figures per staff group from the table chosen by the
		// setting; groups with no monthly rows keep null sales columns.
		sqlQuery.append("LEFT JOIN	");
		sqlQuery.append("(	SELECT	");
		sqlQuery.append("	    staff_group_id,	");
		sqlQuery.append("	    sum(amount_plan) amount_plan,	");
		sqlQuery.append("	    sum(amount) amount,	");
		sqlQuery.append("	    sum(quantity_plan) quantity_plan,	");
		sqlQuery.append("	    sum(quantity) quantity	");
		sqlQuery.append("	FROM	");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sqlQuery.append("	    RPT_SALE_ROUTING_MONTH rsd	");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sqlQuery.append("	    RPT_SALE_STAFF_MONTH rsd	");
		}
		sqlQuery.append("	WHERE	").append("	    shop_id = ?	");
		params.add(shopId);
		// month_date is compared on its date part with the first day of the current month.
		sqlQuery.append("	    AND substr(month_date, 1, 10) >= substr(?, 1, 10)	");
		params.add(curDate);
		sqlQuery.append("	GROUP BY staff_group_id) rsd	")
				.append("	on rsd.staff_group_id = GS_INFOR.STAFF_GROUP_ID	")
				.append("ORDER BY STAFF_GS_CODE, STAFF_GS_NAME, STAFF_GROUP_CODE ASC	");
		try {
			c = rawQuery(sqlQuery.toString(), params);
			if (c != null && c.moveToFirst()) {
				long sumQuantityPlan = 0;
				long sumQuantity = 0;
				long sumQuantityDiff = 0;

				double sumAmount = 0;
				double sumAmountPlan = 0;
				double sumAmountDiff = 0;

				// Each group row is loaded into a ProductItem and appended to listB while the
				// running totals accumulate.
				do {
					ProductItem productItem = new ProductItem();
					productItem.loadFromCursor(c);
					stockSummary.getListB().add(productItem);

					sumAmount += productItem.getAmount();
					sumAmountDiff += productItem.getAmountDiff();
					sumQuantityPlan += productItem.getQuantityPlan();
					sumQuantity += productItem.getQuantity();

					sumAmountPlan += productItem.getAmountPlan();
					sumQuantityDiff += productItem.getQuantityDiff();
				} while (c.moveToNext());

				// Monthly totals go into itemB; with an empty result itemB keeps its initial
				// values.
				stockSummary.getItemB().setAmountDiff(sumAmountDiff);
				stockSummary.getItemB().setAmount(sumAmount);
				stockSummary.getItemB().setAmountPlan(sumAmountPlan);
				stockSummary.getItemB().setQuantity(sumQuantity);
				stockSummary.getItemB().setQuantityPlan(sumQuantityPlan);
				stockSummary.getItemB().setQuantityDiff(sumQuantityDiff);
				// Computed the same way as the daily status, from the summed amount and the
				// summed plan.
				int status = DateUtils.calcPercent(3, stockSummary.getItemB().getAmount(),
						stockSummary.getItemB().getAmountPlan());
				// As in the daily report, status is stored both as status and as amountPercent,
				// and the quantity result as both quantityStatus and quantityPercent.
				stockSummary.getItemB().setStatus(status);
				stockSummary.getItemB().setAmountPercent(status);
				int statusQuantity = DateUtils.calcPercent(3, stockSummary.getItemB().getQuantity(),
						stockSummary.getItemB().getQuantityPlan());
				stockSummary.getItemB().setQuantityStatus(statusQuantity);
				stockSummary.getItemB().setQuantityPercent(statusQuantity);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return stockSummary;
	}
}
