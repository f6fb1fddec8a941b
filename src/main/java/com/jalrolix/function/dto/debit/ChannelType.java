/*
 * Holds one channel type read from a local cursor; loadFromCursor fills only the code, name and
 * id, and the other public fields keep their defaults unless assigned directly.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;

public class ChannelType extends BaseDto {
    public int channelTypeId;
    public String channelTypeName;
    public String channelTypeCode;
    public int channelTypeCatId;
    public int parentId;
    public int status;
    public int sortOrder;
    public int type;

    public ChannelType() {
        super(Table.CHANNEL_TYPE_TABLE);
    }

    @Override
    public void loadFromCursor(Cursor c) {
        this.channelTypeCode = c.getString(c.getColumnIndex("CHANNEL_TYPE_CODE"));
        this.channelTypeName = c.getString(c.getColumnIndex("CHANNEL_TYPE_NAME"));
        this.channelTypeId = c.getInt(c.getColumnIndex("CHANNEL_TYPE_ID"));
    }

}
