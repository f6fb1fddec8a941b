/*
 * Holds a configuration entry (id, key, description) read from a cursor. A ConfigItem is created
 * in the constructor so item starts non-null, but the cursor never fills it.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;

public class Config extends BaseDto {

    private static final long serialVersionUID = 1L;
    public long configId;
    public String key;
    public String description;
    public ConfigItem item;

    public Config() {
        super();
        item = new ConfigItem();
    }

    public void loadFromCursor(Cursor c) {
        // Each missing column resets its field to 0 or "", so a reused instance keeps no values
        // from a previous row.
        if (c.getColumnIndex("CONFIG_ID") >= 0) {
            configId = c.getLong(c.getColumnIndex("CONFIG_ID"));
        }
        else {
            configId = 0;
        }

        if (c.getColumnIndex("DESCRIPTION") >= 0) {
            description = c.getString(c.getColumnIndex("DESCRIPTION"));
        }
        else {
            description = "";
        }

        if (c.getColumnIndex("KEY") >= 0) {
            key = c.getString(c.getColumnIndex("KEY"));
        }
        else {
            key = "";
        }
    }
}
