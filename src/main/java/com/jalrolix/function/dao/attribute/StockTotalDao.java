/*
 * Reads and writes the STOCK_TOTAL table, which stores a quantity and an available quantity per
 * product for an object identified by OBJECT_ID and OBJECT_TYPE. All access goes through BaseDao
 * helpers and the SQLCipher database passed to the constructor. Rows are built from ItemPair
 * objects by toContentValues, which always writes QUANTITY as 0. Within this class, QUANTITY
 * therefore starts at 0 on insert, is kept by update, and otherwise changes only through the
 * quantity methods, which set absolute values or apply deltas in place. Those methods match rows
 * on the object id, object type and product id together. Read methods map cursor rows back into
 * ItemPair, and two raw queries join other tables: one resolves a staff member's sale group and
 * warehouse, the other decides a van-sale flag.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.view.ItemPair;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * StockTotalDAO.java
 *
 */
public class StockTotalDao extends BaseDao {

    public static final String STOCK_TOTAL_ID_COLUMN = "STOCK_TOTAL_ID";
    public static final String OBJECT_ID_COLUMN = "OBJECT_ID";
    public static final String OBJECT_TYPE_COLUMN = "OBJECT_TYPE";
    public static final String PRODUCT_ID_COLUMN = "PRODUCT_ID";
    public static final String DESCR_COLUMN = "DESCR";
    public static final String QUANTITY_COLUMN = "QUANTITY";
    public static final String AVAILABLE_QUANTITY_COLUMN = "AVAILABLE_QUANTITY";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
    public static final String STAFF_ID_COLUMN = "STAFF_ID";
    public static final String SHOP_ID_COLUMN = "SHOP_ID";

    public static final String TABLE_NAME = "STOCK_TOTAL";
    /**
     * Holds the result of findSaleInfo; each call replaces it with a new ItemPair before filling
     * it, so objects returned by earlier calls keep their values.
     */
    private ItemPair saleGroupInfo;

    /**
     * Instantiates a new stock total dao.
     *
     * @param pdb the pdb
     */
    public StockTotalDao(SQLiteDatabase pdb) {
        this.tableName = TABLE_NAME;
        // Column list handed to the base class; it names SYN_STATE as a literal and includes
        // STAFF_ID but not SHOP_ID_COLUMN.
        this.columns = new String[]{STOCK_TOTAL_ID_COLUMN, OBJECT_ID_COLUMN, OBJECT_TYPE_COLUMN, PRODUCT_ID_COLUMN, DESCR_COLUMN,
                QUANTITY_COLUMN, AVAILABLE_QUANTITY_COLUMN, CREATE_USER_COLUMN, UPDATE_USER_COLUMN, CREATE_DATE_COLUMN,
                UPDATE_DATE_COLUMN, STAFF_ID_COLUMN, "SYN_STATE"};
        this.createSql = this.createSql + this.tableName + ";";
        this.dropSql = this.dropSql + this.tableName + ";";
        // The handle is stored as given; the subtract methods and addQuantitiesAudited call
        // execSQL on it directly.
        this.database = pdb;
    }

    @Override
    public long insert(BaseDto dto) {
        // The cast means any BaseDto that is not an ItemPair fails with ClassCastException before
        // anything is written; QUANTITY is stored as 0 whatever dto.quantity holds.
        ContentValues value = this.toContentValues((ItemPair) dto);
        return this.insertRow(null, value);
    }

    public long insert(ItemPair dto) {
        // Same write as the BaseDto overload without the cast; Java picks this overload when the
        // argument's static type is ItemPair.
        ContentValues value = this.toContentValues(dto);
        return this.insertRow(null, value);
    }

    @Override
    public long update(BaseDto dto) {
        ItemPair std = (ItemPair) dto;
        ContentValues value = this.toContentValues(std);
        // toContentValues always puts QUANTITY as 0, so removing the key is what keeps an ordinary
        // update from zeroing the stored stock.
        value.remove(QUANTITY_COLUMN);
        // Rows are matched by STOCK_TOTAL_ID only, and every column in toContentValues except
        // QUANTITY is rewritten; the stored QUANTITY is kept.
        String where = STOCK_TOTAL_ID_COLUMN + " = ?";
        String[] params = {"" + std.stockTotalId};
        return this.updateRows(value, where, params);
    }

    /**
     * Update quantities.
     *
     * @param dto
     * @return
     */
    public long updateQuantities(BaseDto dto) {
        ItemPair std = (ItemPair) dto;
        // Writes both columns as absolute values, not deltas, on every row sharing the object id,
        // object type and product id; STOCK_TOTAL_ID plays no part. Stored 10 and 7 with a dto
        // holding 4 and 4 become 4 and 4.
        ContentValues value = this.toQuantityValues(std);
        String where = OBJECT_ID_COLUMN + " = ? and " + OBJECT_TYPE_COLUMN + " =? and " + PRODUCT_ID_COLUMN + " =? ";
        String[] params = {"" + std.objectId, "" + std.objectType, "" + std.productId};
        return this.updateRows(value, where, params);
    }

    /**
     * Adds the quantities.
     *
     * @param dto
     * @return
     */
    public boolean addQuantities(BaseDto dto) {
        // Adds the dto's quantity and availableQuantity as deltas inside the SQL, so each new
        // value is computed from the stored one in one statement without a prior read. Stored 10
        // and 7 with deltas 5 and 3 become 15 and 10. Unlike addQuantitiesAudited, UPDATE_USER and
        // UPDATE_DATE are left unchanged.
        ItemPair std = (ItemPair) dto;
        ItemPair item = new ItemPair();
        item.objectId = std.objectId;
        item.objectType = std.objectType;
        item.productId = std.productId;
        item.quantity = std.quantity;
        item.availableQuantity = std.availableQuantity;
        ArrayList<String> params = new ArrayList<>();
        params.add(String.valueOf(item.objectId));
        params.add(String.valueOf(item.objectType));
        params.add(String.valueOf(item.productId));
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("UPDATE " + TABLE_NAME + " SET ");
        sqlQuery.append(QUANTITY_COLUMN + " = QUANTITY + " + item.quantity
                + "," + AVAILABLE_QUANTITY_COLUMN + " = " + AVAILABLE_QUANTITY_COLUMN + " + " + item.availableQuantity
                + " WHERE "
                + " OBJECT_ID = " + item.objectId + " AND OBJECT_TYPE = " + item.objectType + " AND PRODUCT_ID = " + item.productId);

        try {
            // True is returned whenever execution does not throw, including when no row matches
            // the triple, so true does not mean that a row changed.
            execSql(sqlQuery.toString());
        } catch (Exception e) {
            throw e;
        }
        return true;
    }

    /**
     * Subtract available.
     *
     * @param dto
     * @return
     */
    public boolean subtractAvailable(BaseDto dto) {
        // Lowers only AVAILABLE_QUANTITY by the dto's availableQuantity and stamps UPDATE_USER and
        // UPDATE_DATE; the dto's quantity has no effect. No lower bound is applied, so a stored 3
        // minus 5 is written as -2.
        ItemPair std = (ItemPair) dto;
        ItemPair item = new ItemPair();
        item.updateUser = std.updateUser;
        item.updateDate = std.updateDate;
        item.objectId = std.objectId;
        item.objectType = std.objectType;
        item.productId = std.productId;
        item.quantity = std.quantity;
        item.availableQuantity = std.availableQuantity;
        ArrayList<String> params = new ArrayList<>();
        params.add(String.valueOf(item.objectId));
        params.add(String.valueOf(item.objectType));
        params.add(String.valueOf(item.productId));
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("UPDATE " + TABLE_NAME + " SET ");

        sqlQuery.append(" " + AVAILABLE_QUANTITY_COLUMN + " = " + AVAILABLE_QUANTITY_COLUMN + " - " + item.availableQuantity
                + " , " + UPDATE_USER_COLUMN + " = ?"
                + " , " + UPDATE_DATE_COLUMN + " = ?"
                + " WHERE "
                + " OBJECT_ID = " + item.objectId + " AND OBJECT_TYPE = " + item.objectType + " AND PRODUCT_ID = " + item.productId);

        try {
            // The two ? placeholders are bound in order to updateUser then updateDate; the numeric
            // delta and the ids are written into the SQL text itself.
            this.database.execSQL(sqlQuery.toString(), new Object[]{item.updateUser, item.updateDate});
        } catch (Exception e) {
            throw e;
        }
        return true;
    }

    public boolean subtractQuantities(BaseDto dto) {
        // Lowers both QUANTITY and AVAILABLE_QUANTITY by the dto's values and stamps the update
        // user and date; stored 10 and 7 with 4 and 2 become 6 and 5. Rows match on the triple,
        // and the result is true whether or not any row matched.
        ItemPair std = (ItemPair) dto;
        ItemPair item = new ItemPair();
        item.updateUser = std.updateUser;
        item.updateDate = std.updateDate;
        item.objectId = std.objectId;
        item.objectType = std.objectType;
        item.productId = std.productId;
        item.quantity = std.quantity;
        item.availableQuantity = std.availableQuantity;
        ArrayList<String> params = new ArrayList<>();
        params.add(String.valueOf(item.objectId));
        params.add(String.valueOf(item.objectType));
        params.add(String.valueOf(item.productId));
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("UPDATE " + TABLE_NAME + " SET ");
        sqlQuery.append(QUANTITY_COLUMN + " = QUANTITY - " + item.quantity
                + ", " + AVAILABLE_QUANTITY_COLUMN + " = " + AVAILABLE_QUANTITY_COLUMN + " - " + item.availableQuantity
                + " , " + UPDATE_USER_COLUMN + " = ?"
                + " , " + UPDATE_DATE_COLUMN + " = ?"
                + " WHERE "
                + " OBJECT_ID = " + item.objectId + " AND OBJECT_TYPE = " + item.objectType + " AND PRODUCT_ID = " + item.productId);

        try {
            this.database.execSQL(sqlQuery.toString(), new Object[]{item.updateUser, item.updateDate});
        } catch (Exception e) {
            throw e;
        }

        return true;
    }

    public boolean addQuantitiesAudited(BaseDto dto) {
        // Same arithmetic as addQuantities, but it also stamps UPDATE_USER and UPDATE_DATE from
        // the dto through bound parameters.
        ItemPair std = (ItemPair) dto;
        ItemPair item = new ItemPair();
        item.updateUser = std.updateUser;
        item.updateDate = std.updateDate;
        item.objectId = std.objectId;
        item.objectType = std.objectType;
        item.productId = std.productId;
        item.quantity = std.quantity;
        item.availableQuantity = std.availableQuantity;
        ArrayList<String> params = new ArrayList<>();
        params.add(String.valueOf(item.objectId));
        params.add(String.valueOf(item.objectType));
        params.add(String.valueOf(item.productId));
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("UPDATE " + TABLE_NAME + " SET ");

        sqlQuery.append(QUANTITY_COLUMN + " = QUANTITY + " + item.quantity
                + ", " + AVAILABLE_QUANTITY_COLUMN + " = " + AVAILABLE_QUANTITY_COLUMN + " + " + item.availableQuantity
                + " , " + UPDATE_USER_COLUMN + " = ?"
                + " , " + UPDATE_DATE_COLUMN + " = ?"
                + " WHERE "
                + " OBJECT_ID = " + item.objectId + " AND OBJECT_TYPE = " + item.objectType + " AND PRODUCT_ID = " + item.productId);

        try {
            this.database.execSQL(sqlQuery.toString(), new Object[]{item.updateUser, item.updateDate});
        } catch (Exception e) {
            throw e;
        }

        return true;
    }

    /**
     * Delete by stockTotalId
     *
     * @param stockTotalId
     * @return the int
     */
    public int deleteByStockTotalId(String stockTotalId) {
        // The id string is bound as given, and every row with that STOCK_TOTAL_ID is deleted; the
        // method returns whatever deleteRows reports.
        String whereClause = STOCK_TOTAL_ID_COLUMN + " = ?";
        String[] params = {stockTotalId};
        return deleteRows(whereClause, params);
    }

    @Override
    public long delete(BaseDto dto) {
        long numberRowsDeleted = 0;

        ItemPair std = (ItemPair) dto;
        String whereClause = STOCK_TOTAL_ID_COLUMN + " = ?";
        // Same filter as deleteByStockTotalId, but the long stockTotalId is turned into text by
        // concatenation before binding.
        String[] params = {"" + std.stockTotalId};
        numberRowsDeleted = this.deleteRows(whereClause, params);
        return numberRowsDeleted;
    }

    /**
     * Find by stock total id.
     *
     * @param stocktotalId the stock total id
     * @return the StockTotal
     */
    public ItemPair findById(String stocktotalId) {
        // Stays null when no row has the id; if several rows do, only the first one the cursor
        // yields is mapped. STAFF_ID is not read back.
        ItemPair m = null;
        Cursor c = null;
        try {
            c = this.query(STOCK_TOTAL_ID_COLUMN + " = ?", new String[]{stocktotalId}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    m = new ItemPair();
                    m.stockTotalId = c.getLong(c.getColumnIndex(STOCK_TOTAL_ID_COLUMN));
                    m.objectId = c.getInt(c.getColumnIndex(OBJECT_ID_COLUMN));
                    m.objectType = c.getInt(c.getColumnIndex(OBJECT_TYPE_COLUMN));
                    m.productId = c.getInt(c.getColumnIndex(PRODUCT_ID_COLUMN));
                    m.descr = c.getString(c.getColumnIndex(DESCR_COLUMN));
                    m.quantity = c.getInt(c.getColumnIndex(QUANTITY_COLUMN));
                    m.availableQuantity = c.getInt(c.getColumnIndex(AVAILABLE_QUANTITY_COLUMN));
                    m.createUser = c.getString(c.getColumnIndex(CREATE_USER_COLUMN));
                    m.updateUser = c.getString(c.getColumnIndex(UPDATE_USER_COLUMN));
                    m.createDate = c.getString(c.getColumnIndex(CREATE_DATE_COLUMN));
                    m.updateDate = c.getString(c.getColumnIndex(UPDATE_DATE_COLUMN));
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (c != null) {
                // Closing in finally releases the cursor whether the mapping succeeds or throws.
                c.close();
            }
        }
        return m;
    }

    /**
     * Gets the data in cursor.
     *
     * @param c the c
     * @return the data in cursor
     */
    private ItemPair readRow(Cursor c) {
        // The caller must have positioned the cursor on a row; it maps the same eleven fields as
        // findById, and STAFF_ID is again not read.
        ItemPair dto = new ItemPair();
        dto.stockTotalId = c.getLong(c.getColumnIndex(STOCK_TOTAL_ID_COLUMN));
        dto.objectId = c.getInt(c.getColumnIndex(OBJECT_ID_COLUMN));
        dto.objectType = c.getInt(c.getColumnIndex(OBJECT_TYPE_COLUMN));
        dto.productId = c.getInt(c.getColumnIndex(PRODUCT_ID_COLUMN));
        dto.descr = c.getString(c.getColumnIndex(DESCR_COLUMN));
        dto.quantity = c.getInt(c.getColumnIndex(QUANTITY_COLUMN));
        dto.availableQuantity = c.getInt(c.getColumnIndex(AVAILABLE_QUANTITY_COLUMN));
        dto.createUser = c.getString(c.getColumnIndex(CREATE_USER_COLUMN));
        dto.updateUser = c.getString(c.getColumnIndex(UPDATE_USER_COLUMN));
        dto.createDate = c.getString(c.getColumnIndex(CREATE_DATE_COLUMN));
        dto.updateDate = c.getString(c.getColumnIndex(UPDATE_DATE_COLUMN));
        return dto;
    }

    /**
     * Find all stock total.
     *
     * @return the vector
     */
    public Vector<ItemPair> findAll() {
        // An empty table or a null cursor yields an empty Vector, never null.
        Vector<ItemPair> v = new Vector<>();
        Cursor c = null;
        ItemPair dto = null;
        try {
            c = this.query(null, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        dto = readRow(c);
                        v.addElement(dto);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return v;
    }

    /**
     * Put data to content values.
     *
     * @param stockTotal the stock total
     * @return the content values
     */
    private ContentValues toContentValues(ItemPair stockTotal) {
        ContentValues value = new ContentValues();
        // The caller supplies STOCK_TOTAL_ID on insert; on update the key is rewritten with the
        // same value it was matched by.
        value.put(STOCK_TOTAL_ID_COLUMN, stockTotal.stockTotalId);
        value.put(OBJECT_ID_COLUMN, stockTotal.objectId);
        value.put(OBJECT_TYPE_COLUMN, stockTotal.objectType);
        value.put(PRODUCT_ID_COLUMN, stockTotal.productId);
        value.put(DESCR_COLUMN, stockTotal.descr);
        value.put(QUANTITY_COLUMN, 0);
        //Khong cap nhat quantity khi them moi ban ghi vao StockTotal
        value.put(AVAILABLE_QUANTITY_COLUMN, stockTotal.availableQuantity);
        value.put(CREATE_USER_COLUMN, stockTotal.createUser);
        value.put(UPDATE_USER_COLUMN, stockTotal.updateUser);
        value.put(CREATE_DATE_COLUMN, stockTotal.createDate);
        value.put(UPDATE_DATE_COLUMN, stockTotal.updateDate);
        // STAFF_ID is written here, but neither findById nor readRow maps it back.
        value.put(STAFF_ID_COLUMN, stockTotal.staffId);
        return value;
    }

    /**
     * Put data to content values.
     *
     * @param stockTotal the stock total
     * @return the content values
     */
    private ContentValues toQuantityValues(ItemPair stockTotal) {
        ContentValues value = new ContentValues();
        // Both values are absolute and come straight from the dto; only updateQuantities uses this
        // mapping.
        value.put(QUANTITY_COLUMN, stockTotal.quantity);
        value.put(AVAILABLE_QUANTITY_COLUMN, stockTotal.availableQuantity);
        return value;
    }

    public int countStock(int objectId, int objectType, int productId) {
        // Holds the number of rows matching the triple; COUNT(*) always returns one row, so the 0
        // fallback matters only when the cursor is null.
        int total = 0;
        StringBuffer var = new StringBuffer();

        var.append("SELECT Count(*)");
        var.append("FROM   STOCK_TOTAL ");
        // WHERE 1 = 1 lets every following filter begin with AND.
        var.append("WHERE 1 = 1");
        var.append("       AND OBJECT_ID = ? ");
        var.append("       AND OBJECT_TYPE = ? ");
        var.append("       AND PRODUCT_ID = ? ");

        Cursor c = null;
        try {
            c = rawQuery(var.toString(), new String[]{"" + objectId, "" + objectType, "" + productId});
            if (c != null) {
                if (c.moveToFirst()) {
                    total = c.getInt(0);
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                DebugLog.logStackTrace(e);
            }
        }
        return total;
    }

    public ItemPair findSaleInfo(Bundle bundle) {
        // Reads shopId, staffId and GROUP_ID from the bundle; when GROUP_ID is null or empty, the
        // staff-group filter is left out. The query looks for an active sale group in the shop
        // mapped to an active staff group that contains the staff member, plus a type-1 active
        // warehouse linked through an active sale_group_stock row.
        this.saleGroupInfo = new ItemPair();
        String shopId = bundle.getString("shopId");
        String staffId = bundle.getString("staffId");
        String groupId = bundle.getString("GROUP_ID");
        // Stored dates are cut to their first ten characters and compared as text with this
        // yyyy-MM-dd value; that follows calendar order only because both sides use the same
        // fixed-width year-month-day layout. Start and from dates on or before today pass.
        String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        StringBuffer sql = new StringBuffer();
        // Placeholders are positional, so values must be added in the order their ? appear:
        // shopId, date, shopId, shopId, shopId, optional groupId, date, shopId, shopId, staffId.
        // Reordering the SQL without this list binds values to the wrong filters.
        ArrayList<String> params = new ArrayList<String>();
        sql.append("\tSELECT\t");
        sql.append("\t    DISTINCT wh.warehouse_id WAREHOUSE_ID,\t");
        sql.append("\t    sag.sale_group_id SALE_GROUP_ID,\t");
        sql.append("\t    stg.staff_group_id STAFF_GROUP_ID\t");
        sql.append("\tFROM\t");
        sql.append("\t    sale_group sag,\t");
        sql.append("\t    sale_group_map sagm,\t");
        sql.append("\t    staff_group stg,\t");
        sql.append("\t    staff_group_detail stgd\t");
        // The LEFT JOINs keep a matching sale group even when it has no active stock row or no
        // qualifying warehouse; WAREHOUSE_ID is then null in that row.
        sql.append("\tLEFT JOIN\t");
        sql.append("\t    (\t");
        sql.append("\t        SELECT\t");
        sql.append("\t            sagt.warehouse_id,\t");
        sql.append("\t            sagt.sale_group_id\t");
        sql.append("\t        FROM\t");
        sql.append("\t            sale_group_stock sagt\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            1 = 1\t");
        sql.append("\t            AND sagt.shop_id = ?\t");
        params.add(shopId);
        sql.append("\t            AND sagt.status = 1\t");
        sql.append("\t            AND substr(sagt.start_date, 1, 10) <= ?\t");
        params.add(currentDate);
        sql.append("\t    ) sagt\t");
        sql.append("\t        ON sagt.sale_group_id = sag.sale_group_id\t");
        sql.append("\tLEFT JOIN\t");
        sql.append("\t    (\t");
        sql.append("\t        SELECT\t");
        sql.append("\t            wh.warehouse_id\t");
        sql.append("\t        FROM\t");
        sql.append("\t            warehouse wh\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            1 = 1\t");
        sql.append("\t            AND wh.status = 1\t");
        sql.append("\t            AND wh.type = 1\t");
        sql.append("\t            AND wh.shop_id = ?\t");
        params.add(shopId);
        sql.append("\t    ) wh\t");
        sql.append("\t        ON wh.warehouse_id = sagt.warehouse_id\t");
        sql.append("\tWHERE\t");
        sql.append("\t    1 = 1\t");
        sql.append("\t    AND sag.shop_id = ?\t");
        params.add(shopId);
        sql.append("\t    AND sag.status = 1\t");
        sql.append("\t    AND sagm.status = 1\t");
        sql.append("\t    AND sagm.shop_id = ?\t");
        params.add(shopId);
        if (!StringUtils.isNullOrEmpty(groupId)) {
            sql.append("\t            AND sagm.staff_group_id = ?\t");
            params.add(groupId);
        }
        sql.append("\t    AND substr(sagm.from_date, 1, 10) <= ?\t");
        params.add(currentDate);
        sql.append("\t    AND stg.status = 1\t");
        sql.append("\t    AND stg.shop_id = ?\t");
        params.add(shopId);
        sql.append("\t    AND stgd.status = 1\t");
        sql.append("\t    AND stgd.shop_id = ?\t");
        params.add(shopId);
        sql.append("\t    AND stgd.staff_id = ?\t");
        params.add(staffId);
        sql.append("\t    AND sagm.sale_group_id = sag.sale_group_id\t");
        sql.append("\t    AND sagm.staff_group_id = stg.staff_group_id\t");
        sql.append("\t    AND stg.staff_group_id = stgd.staff_group_id\t");
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql.toString(),
                    params);
            if (cursor != null) {
                // Only the first row is read, and with no ORDER BY the query does not fix which of
                // several sale groups comes first. When no row exists, the returned ItemPair keeps
                // its default field values.
                if (cursor.moveToFirst()) {
                    if (cursor.getColumnIndex("WAREHOUSE_ID") > -1) {
                        // The warehouse id is stored in objectId, the same field STOCK_TOTAL uses
                        // for the object id.
                        this.saleGroupInfo.objectId = cursor.getInt(cursor.getColumnIndex("WAREHOUSE_ID"));
                    }
                    if (cursor.getColumnIndex("STAFF_GROUP_ID") > -1) {
                        this.saleGroupInfo.staffGroupId = cursor.getInt(cursor.getColumnIndex("STAFF_GROUP_ID"));
                    }
                    if (cursor.getColumnIndex("SALE_GROUP_ID") > -1) {
                        this.saleGroupInfo.saleGroupId = cursor.getInt(cursor.getColumnIndex("SALE_GROUP_ID"));
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                try {
                    DebugLog.logStackTrace(e);
                } catch (Exception e2) {
                    DebugLog.logStackTrace(e2);
                }
            }
        }
        return this.saleGroupInfo;
    }

    /**
     * Returns 1 when the staff member, as object type 2 in the shop, has a summed STOCK_TOTAL
     * quantity above 0, or has at least one SO order in the shop dated at or after the latest
     * stock_lock approval; otherwise it returns 0.
     */
    public int isVanSale(Bundle bundle) {
        String shopId = bundle.getString("shopId");
        String staffId = bundle.getString("staffId");
        // Stays 0 when the cursor is null or has no row.
        int isVanSale = 0;
        StringBuffer sql = new StringBuffer();
        // Values are added in the order of their placeholders: shopId, staffId, shopId, staffId,
        // shopId, staffId. Note that staffId is compared with object_id in both the stock and the
        // lock subqueries.
        ArrayList<String> params = new ArrayList<String>();
        sql.append("\tSELECT\t");
        sql.append("\t    (CASE\t");
        sql.append("\t        WHEN (st.quantity > 0) OR (sl.van_order > 0) THEN 1\t");
        sql.append("\t        ELSE 0\t");
        sql.append("\t    END) ISVANSALE\t");
        sql.append("\tFROM\t");
        sql.append("\t    (SELECT\t");
        // SUM over no rows is NULL, and NULL > 0 is not true, so a staff member without stock rows
        // can score 1 only through the order count. With no stock rows and 0 orders, CASE falls to
        // ELSE and gives 0.
        sql.append("\t        sum(st.quantity) AS quantity\t");
        sql.append("\t    FROM\t");
        sql.append("\t        stock_total st\t");
        sql.append("\t    WHERE\t");
        sql.append("\t        1 = 1\t");
        sql.append("\t        AND st.shop_id = ?\t");
        params.add(shopId);
        sql.append("\t        AND st.object_id = ?\t");
        params.add(staffId);
        // Both subqueries aggregate without GROUP BY, so each yields exactly one row, and their
        // comma join gives the single row read below.
        sql.append("\t        AND st.object_type = 2) st,\t");
        sql.append("\t    (SELECT\t");
        sql.append("\t        COUNT(so.sale_order_id) AS van_order\t");
        sql.append("\t    FROM\t");
        sql.append("\t        sale_order so,\t");
        sql.append("\t        (SELECT\t");
        // MAX over no lock rows is NULL; the "is null" branch then makes every SO order of the
        // staff member in the shop count.
        sql.append("\t            max(sl.approved_date) AS approved_date\t");
        sql.append("\t        FROM\t");
        sql.append("\t            stock_lock sl\t");
        sql.append("\t        WHERE\t");
        sql.append("\t            1 = 1\t");
        sql.append("\t            AND sl.shop_id = ?\t");
        params.add(shopId);
        sql.append("\t            AND sl.object_id = ?\t");
        params.add(staffId);
        sql.append("\t            AND sl.object_type = 2) sl\t");
        sql.append("\t    WHERE\t");
        sql.append("\t        1 = 1\t");
        // The first 19 characters of both timestamps are compared as text, so order and approval
        // dates must share the same layout for this to follow time order.
        sql.append("\t        AND (substr(so.order_date, 1, 19) >= substr(sl.approved_date, 1, 19)\t");
        sql.append("\t        \tOR sl.approved_date is null)\t");
        sql.append("\t        AND so.order_type = 'SO'\t");
        sql.append("\t        AND so.shop_id = ?\t");
        params.add(shopId);
        sql.append("\t        AND so.staff_id = ?\t");
        params.add(staffId);
        sql.append("\t    ) sl\t");
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql.toString(),
                    params);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getColumnIndex("ISVANSALE") > -1) {
                        isVanSale = cursor.getInt(cursor.getColumnIndex("ISVANSALE"));
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                try {
                    DebugLog.logStackTrace(e);
                } catch (Exception e2) {
                    DebugLog.logStackTrace(e2);
                }
            }
        }
        return isVanSale;
    }

}
