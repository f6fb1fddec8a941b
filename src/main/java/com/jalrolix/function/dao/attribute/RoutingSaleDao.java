/*
 * Reads one staff member's daily and monthly sales figures, visit counts and KPI values from the
 * local SQLCipher (encrypted SQLite) database. The constructor registers the RPT_ROUTING_SALE
 * table with the base DAO, and the insert, update and delete overrides write nothing. Each public
 * read method takes shopId and staffId from a Bundle and builds one SQL string together with an
 * ordered list of bind values. It runs the query through the inherited rawQuery and feeds every
 * result row into a single result object. Every query starts from the staff member's visit_plan
 * rows that are active today and left-joins report tables onto them, so a plan with no report data
 * still yields a row. GlobalInfo.getAmountCalByObject() decides whether amounts are read at all (0
 * skips them) and whether report rows are matched by routing (2) or by staff (1).
 */
package com.jalrolix.function.dao.attribute;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.dto.view.GeneralStatisticsData;
import com.jalrolix.function.dto.view.KpiItem;
import com.jalrolix.function.dto.view.KpiStaffRow;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DAO cho bang san luong
 *
 */
public class RoutingSaleDao extends BaseDao {

	/**
	 * Public constants naming the table and its columns. The read queries below write the table
	 * name in lowercase as rpt_routing_sale, which SQLite treats as the same identifier.
	 */
	public static final String TABLE_NAME = "RPT_ROUTING_SALE";
	public static final String COL_RPT_ROUTING_SALE_ID = "RPT_ROUTING_SALE_ID";
	public static final String COL_SHOP_ID = "SHOP_ID";
	public static final String COL_ROUTING_ID = "ROUTING_ID";
	public static final String COL_STAFF_ID = "STAFF_ID";
	public static final String COL_STAFF_NAME = "STAFF_NAME";
	public static final String COL_STAFF_CODE = "STAFF_CODE";

	public static final String COL_PARENT_STAFF_ID = "PARENT_STAFF_ID";
	public static final String COL_DAY_CUS_VISIT = "DAY_CUS_VISIT";
	public static final String COL_MONTH_CUS_VISIT = "MONTH_CUS_VISIT";
	public static final String COL_DAY_NEW_CUS = "DAY_NEW_CUS";
	public static final String COL_MONTH_NEW_CUS = "MONTH_NEW_CUS";
	public static final String COL_SALE_DATE = "SALE_DATE";
	public static final String COL_CREATE_DATE = "CREATE_DATE";
	public static final String COL_UPDATE_DATE = "UPDATE_DATE";


	/**
	 *
	 * ham khoi tao
	 *
	 * @param sqLiteDatabase
	 */
	public RoutingSaleDao(SQLiteDatabase sqLiteDatabase) {
		this.tableName = TABLE_NAME;
		// Fifteen columns in all: the fourteen constants above plus SYN_STATE, which has no
		// constant of its own.
		this.columns = new String[] { COL_RPT_ROUTING_SALE_ID, COL_SHOP_ID, COL_ROUTING_ID, COL_STAFF_ID, COL_STAFF_NAME,
				COL_STAFF_CODE, COL_PARENT_STAFF_ID, COL_DAY_CUS_VISIT, COL_MONTH_CUS_VISIT,
				COL_DAY_NEW_CUS, COL_MONTH_NEW_CUS, COL_SALE_DATE, COL_CREATE_DATE, COL_UPDATE_DATE, "SYN_STATE"};
		// Completes the clear and drop statements inherited from BaseDao by appending this table's
		// name and a closing semicolon. Both lines depend on tableName having been set first.
		this.clearTableSql = this.clearTableSql + this.tableName + ";";
		this.dropSql = this.dropSql + this.tableName + ";";
		this.database = sqLiteDatabase;
	}

	@Override
	protected long insert(BaseDto dto) {
		// Like update and delete below, this override returns 0 without touching the database; the
		// methods of this class only read.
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
	 * Lay so lieu thong ke ngay cho user
	 *
	 * @param data
	 * @return
	 */
	public GeneralStatisticsData getDailySales(Bundle data) {
		// Result object that every row of the query is loaded into; it is returned empty when the
		// staff member has no visit plan active today.
		GeneralStatisticsData generalStat = new GeneralStatisticsData();
		Cursor c = null;
		// With Android's Bundle, a missing staffId key reads as 0 and a missing shopId key reads
		// as null, and these are bound into the query as they are.
		String shopId = data.getString("shopId");
		int staffId = data.getInt("staffId");
		// Every date comparison in the query uses only the first ten characters of this value and
		// of the stored column, so rows match by day and the time part is ignored.
		String tmpDate = DateUtils.getCurrentDateTime();
		StringBuffer sql = new StringBuffer();
		// Bind values, in the same order as the ? placeholders appear in the SQL text. Each add
		// call follows the append that introduces its placeholder, and moving one without the
		// other shifts every later value onto the wrong placeholder.
		ArrayList<String> paramsObject = new ArrayList<String>();

		sql.append("\tSELECT\t");
		sql.append("\t    tv.time_last AS time_last,\t");
		sql.append("\t    tv.time_first AS time_first,\t");
		// The four amount columns exist only when the amount join further down is added. The two
		// checks must therefore stay on the same condition, or the SELECT would name an alias srd
		// that is never defined.
		if (GlobalInfo.getInstance().getAmountCalByObject() != 0) {
			sql.append("\t    srd.amount AS amount,\t");
			sql.append("\t    srd.amount_plan AS amount_plan,\t");
			sql.append("\t    srd.quantity AS quantity,\t");
			sql.append("\t    srd.quantity_plan AS quantity_plan,\t");
		}
		sql.append("\t    rs.cus_visit AS cus_visit,\t");
		sql.append("\t    rs.new_cus AS new_cus");
		sql.append("\tFROM\t");
		sql.append("\t    (          SELECT\t");
		sql.append("\t        staff_id,\t");
		sql.append("\t        routing_id,\t");
		sql.append("\t        shop_id\t");
		sql.append("\t    FROM\t");
		sql.append("\t        visit_plan vp\t");
		sql.append("\t    WHERE\t");
		// The always-true 1 = 1 lets every real condition below begin with AND.
		sql.append("\t        1 = 1\t");
		// Only plans with status 0 or 1 are kept; any other status drops the plan and, with it,
		// every joined figure.
		sql.append("\t        AND status IN (\t");
		sql.append("\t            0, 1\t");
		sql.append("\t        )\t");
		sql.append("\t        AND shop_id = ?\t");
		paramsObject.add(shopId);
		sql.append("\t        AND staff_id = ? ");
		paramsObject.add(String.valueOf(staffId));
		sql.append("\t        AND (\t");
		// An empty or zero from_date yields 0, which makes the whole condition false and excludes
		// the plan. A plan counts only when it has a start day on or before today.
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.from_date, 0) = 0 THEN 0\t");
		sql.append("\t                ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )\t");
		paramsObject.add(tmpDate);
		sql.append("\t        AND (\t");
		// Here an empty or zero to_date yields 1, so a plan without an end day stays open. A set
		// end day must be today or later.
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.to_date, 0) = 0 THEN 1\t");
		sql.append("\t                ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )                    ) vp\t");
		paramsObject.add(tmpDate);

		// The amount join is skipped entirely when the setting is 0. When it is 2, figures come
		// from the per-routing daily table, and when it is 1 they come from the per-staff daily
		// table; the join key below follows the same choice.
		if (GlobalInfo.getInstance().getAmountCalByObject() != 0) {
			sql.append("\tLEFT JOIN\t");
			sql.append("\t    (\t");
			sql.append("\t        SELECT\t");
			sql.append("\t            shop_id,\t");
			sql.append("\t            routing_id,\t");
			sql.append("\t            staff_id,\t");
			sql.append("\t            amount,\t");
			sql.append("\t            amount_plan_day as amount_plan,\t");
			sql.append("\t            quantity,\t");
			sql.append("\t            quantity_plan_day as quantity_plan ");
			// 2: theo tuyen, 1: theo nhan vien
			if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
				sql.append("                  FROM   rpt_sale_routing_daily ");
			} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
				sql.append("                  FROM   rpt_sale_staff_daily ");
			}
			sql.append("\t        WHERE\t");
			sql.append("\t            shop_id = ?\t");
			paramsObject.add(shopId);
			// Keeps report rows dated today or later for the shop; rows from earlier days do not
			// contribute.
			sql.append("\t            AND substr(sale_date, 1, 10) >= substr(?, 1, 10)\t");
			paramsObject.add(tmpDate);
			sql.append("\t    ) srd\t");
			// Matches report rows on routing_id in routing mode and on staff_id in staff mode, so
			// in staff mode the routing of the report row plays no part.
			if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
				sql.append("\t        ON srd.routing_id = vp.routing_id\t");
			} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
				sql.append("\t        ON srd.staff_id = vp.staff_id\t");
			}
		}

		// Takes today's visit and new-customer counts from rpt_routing_sale, using the day_
		// columns. This subquery has no shop or staff filter and matches the plan by routing_id
		// alone.
		sql.append("\t        LEFT JOIN\t");
		sql.append("\t            (\t");
		sql.append("\t                SELECT\t");
		sql.append("\t                    routing_id,\t");
		sql.append("\t                    day_cus_visit as cus_visit,\t");
		sql.append("\t                    day_new_cus as new_cus\t");
		sql.append("\t                FROM\t");
		sql.append("\t                    rpt_routing_sale\t");
		sql.append("\t                WHERE\t");
		sql.append("\t                    substr(sale_date,1,10) = substr(?, 1, 10)\t");
		paramsObject.add(tmpDate);
		sql.append("\t            ) rs\t");
		sql.append("\t                ON rs.routing_id = vp.routing_id\t");
		// Without a GROUP BY, this subquery yields a single row holding the earliest and latest
		// start_time of the staff member's matching action_log entries for today. With no such
		// entries, time_first and time_last come back null through the left join.
		sql.append("\t            LEFT JOIN (SELECT\t");
		sql.append("\t                routing_id,\t");
		sql.append("\t                Max(start_time)                AS TIME_LAST,\t");
		sql.append("\t                Min(start_time)                AS TIME_FIRST\t");
		sql.append("\t            FROM\t");
		sql.append("\t                action_log\t");
		sql.append("\t            WHERE\t");
		sql.append("\t                shop_id = ?\t");
		paramsObject.add(shopId);
		sql.append("\t                AND staff_id = ?\t");
		paramsObject.add(String.valueOf(staffId));
		// Only action_log entries with object_type 0 or 1 count toward the first and last times.
		sql.append("\t                AND object_type in (0, 1) ");
		sql.append("\t                AND substr(start_time,1,10) = substr(?, 1, 10)) tv\t");
		paramsObject.add(tmpDate);
		sql.append("\t                ON tv.routing_id = vp.routing_id\t");

		try {
			// Binds 8 values when the amount setting is 0 and 10 otherwise, one for each
			// placeholder appended above.
			c = rawQuery(sql.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Each row is passed to the same GeneralStatisticsData object, so
						// loadFromCursor decides how several visit-plan rows combine.
						generalStat.loadFromCursor(c);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			// Rethrows unchanged, so query errors reach the caller; the finally block still closes
			// the cursor.
			throw e;
		} finally {
			// Closes the cursor on both the normal and the exception path; c stays null if
			// rawQuery threw before returning.
			if (c != null) {
				c.close();
			}
		}

		return generalStat;
	}

	/**
	 *
	 * @param data
	 * @return
	 * @description Lay so lieu thong ke thang cho user
	 */
	public GeneralStatisticsData getMonthlySales(Bundle data) {
		// Same shape as getDailySales but for month figures; it selects no first and last visit
		// times and has no action_log join.
		GeneralStatisticsData generalStat = new GeneralStatisticsData();
		Cursor c = null;
		String shopId = data.getString("shopId");
		int staffId = data.getInt("staffId");
		String tmpDate = DateUtils.getCurrentDateTime();
		// Start of the current month in yyyy-MM-dd HH:mm:ss form. Its first ten characters are the
		// date of the first day, which the monthly amount filter compares against.
		String tmpDate2 = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		StringBuffer sql = new StringBuffer();
		ArrayList<String> paramsObject = new ArrayList<String>();

		sql.append("\tSELECT\t");
		// As in the daily query, these columns depend on the srm join that is added under the same
		// condition below.
		if (GlobalInfo.getInstance().getAmountCalByObject() != 0) {
			sql.append("\t    srm.amount AS amount,\t");
			sql.append("\t    srm.amount_plan AS amount_plan,\t");
			sql.append("\t    srm.quantity AS quantity,\t");
			sql.append("\t    srm.quantity_plan AS quantity_plan,\t");
		}
		sql.append("\t    rs.cus_visit AS cus_visit,\t");
		sql.append("\t    rs.new_cus AS new_cus ");
		sql.append("\tFROM\t");
		sql.append("\t    (          SELECT\t");
		sql.append("\t        staff_id,\t");
		sql.append("\t        routing_id,\t");
		sql.append("\t        shop_id\t");
		sql.append("\t    FROM\t");
		sql.append("\t        visit_plan vp\t");
		sql.append("\t    WHERE\t");
		sql.append("\t        1 = 1\t");
		sql.append("\t        AND status IN (\t");
		sql.append("\t            0, 1\t");
		sql.append("\t        )\t");
		sql.append("\t        AND shop_id = ?\t");
		paramsObject.add(shopId);
		sql.append("\t        AND staff_id = ? ");
		paramsObject.add(String.valueOf(staffId));
		sql.append("\t        AND (\t");
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.from_date, 0) = 0 THEN 0\t");
		sql.append("\t                ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )\t");
		paramsObject.add(tmpDate);
		sql.append("\t        AND (\t");
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.to_date, 0) = 0 THEN 1\t");
		sql.append("\t                ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )                    ) vp\t");
		paramsObject.add(tmpDate);

		// Reads the monthly report table, per routing for setting 2 and per staff for setting 1.
		// Unlike the daily query, this subquery does not select shop_id.
		if (GlobalInfo.getInstance().getAmountCalByObject() != 0) {
			sql.append("\t        LEFT JOIN\t");
			sql.append("\t            (\t");
			sql.append("\t                SELECT\t");
			sql.append("\t                    staff_id,\t");
			sql.append("\t                    routing_id,\t");
			sql.append("\t                    amount,\t");
			sql.append("\t                    amount_plan,\t");
			sql.append("\t                    quantity,\t");
			sql.append("\t                    quantity_plan\t");
			// 2: theo tuyen, 1: theo nhan vien
			if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
				sql.append("                  FROM   rpt_sale_routing_month ");
			} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
				sql.append("                  FROM   rpt_sale_staff_month ");
			}
			sql.append("\t                WHERE\t");
			sql.append("\t                    shop_id = ?\t");
			paramsObject.add(shopId);
			// Keeps monthly rows whose month_date falls on or after the first day of the current
			// month.
			sql.append("\t                    AND substr(month_date, 1, 10) >= substr(?, 1, 10)\t");
			paramsObject.add(tmpDate2);
			sql.append("\t            ) srm\t");
			if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
				sql.append("\t        ON srm.routing_id = vp.routing_id\t");
			} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
				sql.append("\t        ON srm.staff_id = vp.staff_id\t");
			}
		}

		// Uses the month_ counters, but still from the rpt_routing_sale row whose sale_date is
		// today, so the month totals come from today's snapshot row.
		sql.append("\t        LEFT JOIN\t");
		sql.append("\t            (\t");
		sql.append("\t                SELECT\t");
		sql.append("\t                    routing_id,\t");
		sql.append("\t                    month_cus_visit as cus_visit,\t");
		sql.append("\t                    month_new_cus as new_cus\t");
		sql.append("\t                FROM\t");
		sql.append("\t                    rpt_routing_sale\t");
		sql.append("\t                WHERE\t");
		sql.append("\t                    substr(sale_date,1,10) = substr(?, 1, 10)\t");
		paramsObject.add(tmpDate);
		sql.append("\t            ) rs\t");
		sql.append("\t                ON rs.routing_id = vp.routing_id\t");
		try {
			// Binds 5 values when the amount setting is 0 and 7 otherwise.
			c = rawQuery(sql.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						generalStat.loadFromCursor(c);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return generalStat;
	}

	/**
	 * Lay gia tri KPI ngay cho user
	 * @param data
	 * @param lstKpi
	 * @return
	 *
	 */
	public KpiStaffRow getDailyKpi(Bundle data, ArrayList<KpiItem> lstKpi) {
		// Builds one row per active plan, with each matched KPI's names, plans and values packed
		// into delimited strings. loadKpiValues then reads these against the given KPI list.
		KpiStaffRow generalStat = new KpiStaffRow();
		Cursor c = null;
		String shopId = data.getString("shopId");
		int staffId = data.getInt("staffId");
		String tmpDate = DateUtils.getCurrentDateTime();
		// The month start is used here only for the kpi_shop validity window; report rows
		// themselves are filtered by today's date.
		String tmpDate2 = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		StringBuffer sql = new StringBuffer();
		ArrayList<String> paramsObject = new ArrayList<String>();

		sql.append("\tSELECT\t");
		sql.append("\t    kpi_daily.kpi_name_en       AS kpi_value_name_en,\t");
		sql.append("\t    kpi_daily.kpi_name_vi       AS kpi_value_name_vi,\t");
		sql.append("\t    kpi_daily.kpi_value_plan    AS kpi_value_plan, ");
		sql.append("\t    kpi_daily.kpi_value         AS kpi_value\t");
		sql.append("\tFROM\t");
		sql.append("\t    (          SELECT\t");
		sql.append("\t        staff_id,\t");
		sql.append("\t        routing_id,\t");
		sql.append("\t        shop_id\t");
		sql.append("\t    FROM\t");
		sql.append("\t        visit_plan vp\t");
		sql.append("\t    WHERE\t");
		sql.append("\t        1 = 1\t");
		sql.append("\t        AND status IN (\t");
		sql.append("\t            0, 1\t");
		sql.append("\t        )\t");
		sql.append("\t        AND shop_id = ?\t");
		paramsObject.add(shopId);
		sql.append("\t        AND staff_id = ? ");
		paramsObject.add(String.valueOf(staffId));
		sql.append("\t        AND (\t");
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.from_date, 0) = 0 THEN 0\t");
		sql.append("\t                ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )\t");
		paramsObject.add(tmpDate);
		sql.append("\t        AND (\t");
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.to_date, 0) = 0 THEN 1\t");
		sql.append("\t                ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )                    ) vp\t");
		paramsObject.add(tmpDate);
		// The kpi_daily subquery joins the KPI definitions, the shop's KPI assignments and the
		// report values, then groups them so that each shop and routing, or each shop and staff,
		// becomes one row of concatenated lists.
		sql.append("\tLEFT JOIN\t");
		sql.append("\t    (\t");
		sql.append("\t        SELECT\t");
		sql.append("\t            max(shop_id) shop_id,\t");
		sql.append("\t            staff_owner_id,\t");
		sql.append("\t            staff_group_id,\t");
		sql.append("\t            routing_id,\t");
		sql.append("\t            staff_id,\t");
		sql.append("\t            cal_type,\t");
		// group_concat joins the names and values with the separator ';@;'. Because each source
		// row adds to all four lists at once, the n-th name, plan and value in the four strings
		// belong to the same KPI.
		sql.append("\t            group_concat(kpi_name_en,\t");
		sql.append("\t            ';@;') kpi_name_en,\t");
		sql.append("\t            group_concat(kpi_name_vi,\t");
		sql.append("\t            ';@;') kpi_name_vi,\t");
		// group_concat skips NULLs, so ifnull turns a missing plan or value into 0 to keep its
		// slot. With values 5 and NULL for two KPIs, kpi_value becomes 5;@;0 rather than 5, which
		// keeps the lists aligned.
		sql.append("\t            group_concat(ifnull(value_plan,\t");
		sql.append("\t            0),\t");
		sql.append("\t            ';@;') kpi_value_plan,\t");
		sql.append("\t            group_concat(ifnull(value,\t");
		sql.append("\t            0),\t");
		sql.append("\t            ';@;') kpi_value\t");
		sql.append("\t        FROM\t");
		sql.append("\t            (SELECT\t");
		sql.append("\t                ks.shop_id,\t");
		sql.append("\t                k.kpi_name_en,\t");
		sql.append("\t                k.kpi_name_vi,\t");
		sql.append("\t                rk.staff_owner_id,\t");
		sql.append("\t                rk.staff_group_id,\t");
		sql.append("\t                rk.routing_id,\t");
		sql.append("\t                rk.staff_id,\t");
		sql.append("\t                rk.cal_type,\t");
		sql.append("\t                rk.value_plan,\t");
		sql.append("\t                rk.value\t");
		sql.append("\t            FROM\t");
		// Comma-joined tables form an inner join, restricted by the kpi_id conditions at the end
		// of this WHERE clause; a KPI without a report row or a shop assignment does not appear.
		sql.append("\t                kpi k,\t");
		sql.append("\t                kpi_shop ks,\t");
		sql.append("\t                rpt_kpi rk\t");
		sql.append("\t            WHERE\t");
		sql.append("\t                1 = 1\t");
		sql.append("\t                AND rk.shop_id = ? ");
		paramsObject.add(shopId);
		// The bound cal_type follows the amount setting: 2 for routing mode and 1 for staff mode.
		sql.append("\t                AND rk.cal_type = ?\t");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			paramsObject.add(String.valueOf(2));
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			paramsObject.add(String.valueOf(1));
		}
		// level_type and date_type are both fixed to 1 here; the monthly methods bind date_type 2
		// instead.
		sql.append("\t                AND rk.level_type = ?\t");
		paramsObject.add(String.valueOf(1));
		sql.append("\t                AND rk.date_type = ?\t");
		paramsObject.add(String.valueOf(1));
		// Keeps report rows dated today or later.
		sql.append("\t                AND substr(rk.sale_date, 1, 10) >= substr(?, 1, 10)\t");
		paramsObject.add(tmpDate);
		// Only KPIs with status 1 are included.
		sql.append("\t                AND k.status = 1 ");
		sql.append("\t                AND ks.shop_id = ? ");
		paramsObject.add(shopId);
		sql.append("\t                AND (\t");
		sql.append("\t                    CASE\t");
		// The kpi_shop window follows the same rule as the visit plan. An empty from_month
		// excludes the assignment, an empty to_month leaves it open, and a set bound is compared
		// with the first day of the current month.
		sql.append("\t                        WHEN Ifnull(ks.from_month, 0) = 0 THEN 0\t");
		sql.append("\t                        ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)\t");
		sql.append("\t                    END\t");
		sql.append("\t                )\t");
		paramsObject.add(tmpDate2);
		sql.append("\t                AND (\t");
		sql.append("\t                    CASE\t");
		sql.append("\t                        WHEN Ifnull(ks.to_month, 0) = 0 THEN 1\t");
		sql.append("\t                        ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)\t");
		sql.append("\t                    END\t");
		sql.append("\t                )\t");
		paramsObject.add(tmpDate2);
		sql.append("\t                AND ks.kpi_id = k.kpi_id\t");
		sql.append("\t                AND k.kpi_id = rk.kpi_id\t");
		// Orders the joined rows by the shop's ordinal before grouping, which sets the order of
		// entries in the concatenated lists.
		sql.append("\t                ORDER BY ks.ordinal ASC )\t");
		// Groups by shop plus routing_id in routing mode or staff_id in staff mode, which is also
		// the key the outer join uses. max(shop_id) supplies the shop column for the group.
		sql.append("\t        GROUP BY\t");
		sql.append("\t            shop_id,\t");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sql.append("\t                routing_id) kpi_daily ");

		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sql.append("\t                staff_id) kpi_daily\t");
		}
		// Joins on the shop and on the same routing or staff key as the grouping, so each plan
		// picks up at most one kpi_daily row.
		sql.append("\t                ON kpi_daily.shop_id = vp.shop_id\t");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sql.append("\t                AND kpi_daily.routing_id = vp.routing_id\t");

		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sql.append("\t                AND kpi_daily.staff_id = vp.staff_id\t");
		}

		try {
			// Binds 12 values, four for the visit plan and eight for the KPI subquery.
			c = rawQuery(sql.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Every row goes into the same KpiStaffRow together with lstKpi;
						// loadKpiValues decides how the delimited lists map onto those items.
						generalStat.loadKpiValues(c, lstKpi);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return generalStat;
	}

	/**
	 * Lay gia tri KPI thang cho user
	 * @param data
	 * @param lstKpi
	 * @return
	 *
	 */
	public KpiStaffRow getMonthlyKpi(Bundle data, ArrayList<KpiItem> lstKpi) {
		// Same query as getDailyKpi except that it reads monthly report rows (date_type 2) dated
		// from the first day of the current month onward.
		KpiStaffRow generalStat = new KpiStaffRow();
		Cursor c = null;
		String shopId = data.getString("shopId");
		int staffId = data.getInt("staffId");
		String tmpDate = DateUtils.getCurrentDateTime();
		String tmpDate2 = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		StringBuffer sql = new StringBuffer();
		ArrayList<String> paramsObject = new ArrayList<String>();

		sql.append("\tSELECT\t");
		sql.append("\t    kpi_daily.kpi_name_en       AS kpi_value_name_en,\t");
		sql.append("\t    kpi_daily.kpi_name_vi       AS kpi_value_name_vi,\t");
		sql.append("\t    kpi_daily.kpi_value_plan    AS kpi_value_plan, ");
		sql.append("\t    kpi_daily.kpi_value         AS kpi_value\t");
		sql.append("\tFROM\t");
		sql.append("\t    (          SELECT\t");
		sql.append("\t        staff_id,\t");
		sql.append("\t        routing_id,\t");
		sql.append("\t        shop_id\t");
		sql.append("\t    FROM\t");
		sql.append("\t        visit_plan vp\t");
		sql.append("\t    WHERE\t");
		sql.append("\t        1 = 1\t");
		sql.append("\t        AND status IN (\t");
		sql.append("\t            0, 1\t");
		sql.append("\t        )\t");
		sql.append("\t        AND shop_id = ?\t");
		paramsObject.add(shopId);
		sql.append("\t        AND staff_id = ? ");
		paramsObject.add(String.valueOf(staffId));
		sql.append("\t        AND (\t");
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.from_date, 0) = 0 THEN 0\t");
		sql.append("\t                ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )\t");
		paramsObject.add(tmpDate);
		sql.append("\t        AND (\t");
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.to_date, 0) = 0 THEN 1\t");
		sql.append("\t                ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )                    ) vp\t");
		paramsObject.add(tmpDate);
		sql.append("\tLEFT JOIN\t");
		sql.append("\t    (\t");
		sql.append("\t        SELECT\t");
		sql.append("\t            max(shop_id) shop_id,\t");
		sql.append("\t            staff_owner_id,\t");
		sql.append("\t            staff_group_id,\t");
		sql.append("\t            routing_id,\t");
		sql.append("\t            staff_id,\t");
		sql.append("\t            cal_type,\t");
		sql.append("\t            group_concat(kpi_name_en,\t");
		sql.append("\t            ';@;') kpi_name_en,\t");
		sql.append("\t            group_concat(kpi_name_vi,\t");
		sql.append("\t            ';@;') kpi_name_vi,\t");
		sql.append("\t            group_concat(ifnull(value_plan,\t");
		sql.append("\t            0),\t");
		sql.append("\t            ';@;') kpi_value_plan,\t");
		sql.append("\t            group_concat(ifnull(value,\t");
		sql.append("\t            0),\t");
		sql.append("\t            ';@;') kpi_value\t");
		sql.append("\t        FROM\t");
		sql.append("\t            (SELECT\t");
		sql.append("\t                ks.shop_id,\t");
		sql.append("\t                k.kpi_name_en,\t");
		sql.append("\t                k.kpi_name_vi,\t");
		sql.append("\t                rk.staff_owner_id,\t");
		sql.append("\t                rk.staff_group_id,\t");
		sql.append("\t                rk.routing_id,\t");
		sql.append("\t                rk.staff_id,\t");
		sql.append("\t                rk.cal_type,\t");
		sql.append("\t                rk.value_plan,\t");
		sql.append("\t                rk.value\t");
		sql.append("\t            FROM\t");
		sql.append("\t                kpi k,\t");
		sql.append("\t                kpi_shop ks,\t");
		sql.append("\t                rpt_kpi rk\t");
		sql.append("\t            WHERE\t");
		sql.append("\t                1 = 1\t");
		sql.append("\t                AND rk.shop_id = ? ");
		paramsObject.add(shopId);
		sql.append("\t                AND rk.cal_type = ?\t");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			paramsObject.add(String.valueOf(2));
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			paramsObject.add(String.valueOf(1));
		}
		sql.append("\t                AND rk.level_type = ?\t");
		paramsObject.add(String.valueOf(1));
		sql.append("\t                AND rk.date_type = ?\t");
		// date_type 2 selects the monthly rows in rpt_kpi, where the daily method binds 1.
		paramsObject.add(String.valueOf(2));
		sql.append("\t                AND substr(rk.sale_date, 1, 10) >= substr(?, 1, 10)\t");
		// The month start replaces today's date here, so every monthly row of the current month
		// qualifies.
		paramsObject.add(tmpDate2);
		sql.append("\t                AND k.status = 1 ");
		sql.append("\t                AND ks.shop_id = ? ");
		paramsObject.add(shopId);
		sql.append("\t                AND (\t");
		sql.append("\t                    CASE\t");
		sql.append("\t                        WHEN Ifnull(ks.from_month, 0) = 0 THEN 0\t");
		sql.append("\t                        ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)\t");
		sql.append("\t                    END\t");
		sql.append("\t                )\t");
		paramsObject.add(tmpDate2);
		sql.append("\t                AND (\t");
		sql.append("\t                    CASE\t");
		sql.append("\t                        WHEN Ifnull(ks.to_month, 0) = 0 THEN 1\t");
		sql.append("\t                        ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)\t");
		sql.append("\t                    END\t");
		sql.append("\t                )\t");
		paramsObject.add(tmpDate2);
		sql.append("\t                AND ks.kpi_id = k.kpi_id\t");
		sql.append("\t                AND k.kpi_id = rk.kpi_id\t");
		sql.append("\t                ORDER BY ks.ordinal ASC )\t");
		sql.append("\t        GROUP BY\t");
		sql.append("\t            shop_id,\t");

		// The subquery keeps the alias kpi_daily, even though it holds monthly values, because the
		// outer SELECT and ON clause refer to that name.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sql.append("\t                routing_id) kpi_daily ");

		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sql.append("\t                staff_id) kpi_daily\t");
		}

		sql.append("\t                ON kpi_daily.shop_id = vp.shop_id\t");

		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sql.append("\t                AND kpi_daily.routing_id = vp.routing_id\t");

		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sql.append("\t                AND kpi_daily.staff_id = vp.staff_id\t");
		}

		try {
			// Binds the same 12 values as the daily KPI query, with the month start in place of
			// today's date for the report-row filter.
			c = rawQuery(sql.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						generalStat.loadKpiValues(c, lstKpi);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return generalStat;
	}

	/**
	 * Lay tong gia tri KPI thang cho user, cong don theo tung KPI
	 * @param data
	 * @param lstKpi
	 * @return
	 *
	 */
	public KpiStaffRow getMonthlyKpiTotal(Bundle data, ArrayList<KpiItem> lstKpi) {
		// Like getMonthlyKpi, but it first adds up the monthly report rows for each KPI, so every
		// KPI appears once in the delimited lists with its summed plan and value.
		KpiStaffRow generalStat = new KpiStaffRow();
		Cursor c = null;
		String shopId = data.getString("shopId");
		int staffId = data.getInt("staffId");
		String tmpDate = DateUtils.getCurrentDateTime();
		String tmpDate2 = DateUtils.getMonthStartDate("yyyy-MM-dd HH:mm:ss", 0);
		StringBuffer sql = new StringBuffer();
		ArrayList<String> paramsObject = new ArrayList<String>();

		sql.append("\tSELECT\t");
		sql.append("\t    kpi_daily.kpi_name_en       AS kpi_value_name_en,\t");
		sql.append("\t    kpi_daily.kpi_name_vi       AS kpi_value_name_vi,\t");
		sql.append("\t    kpi_daily.kpi_value_plan    AS kpi_value_plan, ");
		sql.append("\t    kpi_daily.kpi_value         AS kpi_value\t");
		sql.append("\tFROM\t");
		sql.append("\t    (          SELECT\t");
		sql.append("\t        staff_id,\t");
		sql.append("\t        routing_id,\t");
		sql.append("\t        shop_id\t");
		sql.append("\t    FROM\t");
		sql.append("\t        visit_plan vp\t");
		sql.append("\t    WHERE\t");
		sql.append("\t        1 = 1\t");
		sql.append("\t        AND status IN (\t");
		sql.append("\t            0, 1\t");
		sql.append("\t        )\t");
		sql.append("\t        AND shop_id = ?\t");
		paramsObject.add(shopId);
		sql.append("\t        AND staff_id = ? ");
		paramsObject.add(String.valueOf(staffId));
		sql.append("\t        AND (\t");
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.from_date, 0) = 0 THEN 0\t");
		sql.append("\t                ELSE substr(vp.from_date, 1, 10) <= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )\t");
		paramsObject.add(tmpDate);
		sql.append("\t        AND (\t");
		sql.append("\t            CASE\t");
		sql.append("\t                WHEN Ifnull(vp.to_date, 0) = 0 THEN 1\t");
		sql.append("\t                ELSE substr(vp.to_date, 1, 10) >= substr(?, 1, 10)\t");
		sql.append("\t            END\t");
		sql.append("\t        )                    ) vp\t");
		paramsObject.add(tmpDate);
		sql.append("\tLEFT JOIN\t");
		sql.append("\t    (\t");
		sql.append("\t        SELECT\t");
		sql.append("\t            max(shop_id) shop_id,\t");
		sql.append("\t            staff_owner_id,\t");
		sql.append("\t            staff_group_id,\t");
		sql.append("\t            routing_id,\t");
		sql.append("\t            staff_id,\t");
		sql.append("\t            cal_type,\t");
		sql.append("\t            group_concat(kpi_name_en,\t");
		sql.append("\t            ';@;') kpi_name_en,\t");
		sql.append("\t            group_concat(kpi_name_vi,\t");
		sql.append("\t            ';@;') kpi_name_vi,\t");
		sql.append("\t            group_concat(ifnull(value_plan,\t");
		sql.append("\t            0),\t");
		sql.append("\t            ';@;') kpi_value_plan,\t");
		sql.append("\t            group_concat(ifnull(value,\t");
		sql.append("\t            0),\t");
		sql.append("\t            ';@;') kpi_value\t");
		sql.append("\t        FROM\t");
		sql.append("\t            (SELECT\t");
		sql.append("\t                ks.shop_id,\t");
		// kpi_id is selected so the inner GROUP BY below can collapse the report rows per KPI.
		sql.append("\t                k.kpi_id,\t");
		sql.append("\t                k.kpi_name_en,\t");
		sql.append("\t                k.kpi_name_vi,\t");
		sql.append("\t                rk.staff_owner_id,\t");
		sql.append("\t                rk.staff_group_id,\t");
		sql.append("\t                rk.routing_id,\t");
		sql.append("\t                rk.staff_id,\t");
		sql.append("\t                rk.cal_type,\t");
		// sum skips NULLs. Values 3, NULL and 5 for one KPI on one routing give 8, while a KPI
		// whose values are all NULL sums to NULL, which the outer ifnull turns into 0.
		sql.append("\t                sum(rk.value_plan) value_plan,\t");
		sql.append("\t                sum(rk.value) value\t");
		sql.append("\t            FROM\t");
		sql.append("\t                kpi k,\t");
		sql.append("\t                kpi_shop ks,\t");
		sql.append("\t                rpt_kpi rk\t");
		sql.append("\t            WHERE\t");
		sql.append("\t                1 = 1\t");
		sql.append("\t                AND rk.shop_id = ? ");
		paramsObject.add(shopId);
		sql.append("\t                AND rk.cal_type = ?\t");
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			paramsObject.add(String.valueOf(2));
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			paramsObject.add(String.valueOf(1));
		}
		sql.append("\t                AND rk.level_type = ?\t");
		paramsObject.add(String.valueOf(1));
		sql.append("\t                AND rk.date_type = ?\t");
		paramsObject.add(String.valueOf(2));
		sql.append("\t                AND substr(rk.sale_date, 1, 10) >= substr(?, 1, 10)\t");
		paramsObject.add(tmpDate2);
		sql.append("\t                AND k.status = 1 ");
		sql.append("\t                AND ks.shop_id = ? ");
		paramsObject.add(shopId);
		sql.append("\t                AND (\t");
		sql.append("\t                    CASE\t");
		sql.append("\t                        WHEN Ifnull(ks.from_month, 0) = 0 THEN 0\t");
		sql.append("\t                        ELSE substr(ks.from_month, 1, 10) <= substr(?, 1, 10)\t");
		sql.append("\t                    END\t");
		sql.append("\t                )\t");
		paramsObject.add(tmpDate2);
		sql.append("\t                AND (\t");
		sql.append("\t                    CASE\t");
		sql.append("\t                        WHEN Ifnull(ks.to_month, 0) = 0 THEN 1\t");
		sql.append("\t                        ELSE substr(ks.to_month, 1, 10) >= substr(?, 1, 10)\t");
		sql.append("\t                    END\t");
		sql.append("\t                )\t");
		paramsObject.add(tmpDate2);
		sql.append("\t                AND ks.kpi_id = k.kpi_id\t");
		sql.append("\t                AND k.kpi_id = rk.kpi_id\t");
		// The inner GROUP BY sums the matching rpt_kpi rows per KPI and per routing (type 2) or
		// staff (type 1), so the outer grouping and the join see each routing or staff separately.
		sql.append("\t                GROUP BY k.kpi_id\t");
		// The second grouping key follows the amount setting: routing_id for 2 and staff_id for 1.
		// It has to agree with the outer GROUP BY and the join key further down.
		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sql.append("\t                , rk.routing_id\t");
		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sql.append("\t                , rk.staff_id\t");
		}
		// Ordering by ordinal after the per-KPI grouping sets the order in which the summed KPIs
		// enter the concatenated lists.
		sql.append("\t                ORDER BY ks.ordinal ASC )\t");
		sql.append("\t        GROUP BY\t");
		sql.append("\t            shop_id,\t");

		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sql.append("\t                routing_id) kpi_daily ");

		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sql.append("\t                staff_id) kpi_daily\t");
		}

		sql.append("\t                ON kpi_daily.shop_id = vp.shop_id\t");

		if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
			sql.append("\t                AND kpi_daily.routing_id = vp.routing_id\t");

		} else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
			sql.append("\t                AND kpi_daily.staff_id = vp.staff_id\t");
		}

		try {
			// Binds 12 values, in the same order as in getMonthlyKpi.
			c = rawQuery(sql.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Each plan row's summed lists are loaded into the shared KpiStaffRow
						// against lstKpi, as in the other KPI methods.
						generalStat.loadKpiValues(c, lstKpi);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return generalStat;
	}
}
