/*
 * Reads the active product categories from PRODUCT_INFO, the rows with TYPE 1 and STATUS 1, as
 * code and name items. Every public lookup goes through find, so the list, the code-keyed map and
 * the single lookup share one filter and one ordering by PRODUCT_INFO_NAME. Only the code and the
 * name of each row are copied; the other columns stay in the table.
 */
package com.jalrolix.common.database.dao;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.dto.db.DbItem;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The product categories (PRODUCT_INFO rows of TYPE 1, active).
 */
public class CategoryDao extends BaseDao {
    public static final String TABLE_NAME = "PRODUCT_INFO";

    public CategoryDao(SQLiteDatabase db) {
        this.tableName = TABLE_NAME;
        this.columns = new String[]{"PRODUCT_INFO_ID", "PRODUCT_INFO_CODE", "PRODUCT_INFO_NAME", "TYPE", "SHOP_ID",
                "STATUS"};
        createSql += tableName + ";";
        dropSql += tableName + ";";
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

    private ArrayList<DbItem> find(String selection, String[] args) {
        ArrayList<DbItem> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Rows come back sorted by name. The cursor is closed in the finally block even when a
            // read throws, and an empty result gives an empty list, never null.
            c = query(selection, args, null, null, "PRODUCT_INFO_NAME");
            if (c != null && c.moveToFirst()) {
                do {
                    DbItem item = new DbItem();
                    item.code = c.getString(c.getColumnIndex("PRODUCT_INFO_CODE"));
                    item.name = c.getString(c.getColumnIndex("PRODUCT_INFO_NAME"));
                    list.add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public ArrayList<DbItem> getItems() {
        return find("TYPE = 1 AND STATUS = 1", null);
    }

    public HashMap<String, DbItem> getItemMap() {
        HashMap<String, DbItem> map = new HashMap<>();
        for (DbItem item : getItems()) {
            // Items are put in name order, so when two categories share a code, the later one by
            // name replaces the earlier one in the map.
            map.put(item.code, item);
        }
        return map;
    }

    /**
     * Null when no active category has this code.
     */
    public DbItem getItemByCode(String code) {
        ArrayList<DbItem> list = find("TYPE = 1 AND STATUS = 1 AND PRODUCT_INFO_CODE = ?", new String[]{code});
        return list.isEmpty() ? null : list.get(0);
    }
}
