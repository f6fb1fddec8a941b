/*
 * Plain holder for a table's name, type, shop, users, ordering, priority and status; it defines no
 * cursor loading or query building.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;

public class TableIdRecord extends BaseDto {
    public String tableName;
    public int tableType;
    public long shopId;
    public long createUserId;
    public long updateUserId;
    public int sortOrder;
    public int priority;
    public int status;

    public TableIdRecord() {
        super(Table.TABLE_ID_TABLE);
    }

}
