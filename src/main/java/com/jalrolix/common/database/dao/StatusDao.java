/*
 * Answers whether a customer belongs to an area by joining CUSTOMER to AREA and to that area's
 * parent.
 */
package com.jalrolix.common.database.dao;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Checks of a customer against the area tree (CUSTOMER.AREA_ID to AREA).
 */
public class StatusDao extends BaseDao {

    public StatusDao(SQLiteDatabase db) {
        this.tableName = "CUSTOMER";
        this.columns = new String[]{"CUSTOMER_ID", "AREA_ID", "STATUS"};
        this.database = db;
    }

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
     * True when the customer lies in the area with this code or in one of its child areas.
     */
    public boolean checkStatus(String treeCode, int customerId) {
        boolean result = false;
        Cursor c = null;
        try {
            // The customer's area must exist (inner join) while its parent is optional (left
            // join), so an area without a parent can still match on its own code. Only one level
            // up is checked. For a customer in area B under area A, treeCode "B" or "A" gives
            // true, but the code of A's parent gives false. The customer's STATUS plays no part.
            c = rawQuery("SELECT 1 FROM CUSTOMER c JOIN AREA a ON c.AREA_ID = a.AREA_ID"
                    + " LEFT JOIN AREA p ON a.PARENT_AREA_ID = p.AREA_ID"
                    + " WHERE c.CUSTOMER_ID = ? AND (a.AREA_CODE = ? OR p.AREA_CODE = ?)",
                    new String[]{String.valueOf(customerId), treeCode, treeCode});
            result = c != null && c.moveToFirst();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}
