/*
 * Holds a generic table row as a table name plus column-to-text values, whose LinkedHashMap keeps
 * the columns in the order they were put.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;

import java.util.LinkedHashMap;

/**
 * A row of any table: the table name and its column values, with the time it was made.
 */
public class EntityRecord extends BaseDto {
    private static final long serialVersionUID = 1L;

    public String tableName;
    public LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    public long createdTime;
}
