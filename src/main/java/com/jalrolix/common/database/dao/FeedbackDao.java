/*
 * Gives access to the FEEDBACK table and to the purge of problems marked as removed.
 */
package com.jalrolix.common.database.dao;

import com.jalrolix.common.dto.db.BaseDto;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * FEEDBACK: the problems raised on customers.
 */
public class FeedbackDao extends BaseDao {
    public static final String TABLE_NAME = "FEEDBACK";

    public FeedbackDao(SQLiteDatabase db) {
        this.tableName = TABLE_NAME;
        this.columns = new String[]{"FEEDBACK_ID", "SHOP_ID", "STAFF_ID", "CUSTOMER_ID", "TYPE", "CONTENT", "STATUS",
                "REMIND_DATE", "DONE_DATE", "NUM_UPDATE", "CREATE_USER_ID", "CREATE_DATE", "UPDATE_USER",
                "UPDATE_DATE", "SYN_STATE"};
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

    /**
     * Drops the removed problems (STATUS 0) and their details. Returns the number of problems
     * removed.
     */
    public int cleanup() {
        // The details go first because their subquery selects the FEEDBACK rows with STATUS 0.
        // Once the next line deletes those rows, the subquery would no longer find them, and their
        // FEEDBACK_DETAIL rows would be left behind.
        execSql("DELETE FROM FEEDBACK_DETAIL WHERE FEEDBACK_ID IN (SELECT FEEDBACK_ID FROM FEEDBACK WHERE STATUS = 0)");
        // The status is bound as the text "0". The count returned covers FEEDBACK rows only, not
        // the detail rows removed above.
        return deleteRows("STATUS = ?", new String[]{"0"});
    }
}
