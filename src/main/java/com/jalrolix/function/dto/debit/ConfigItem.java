/*
 * Plain holder for one named value belonging to a config through configId; it has no loading or
 * query code.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;

public class ConfigItem extends BaseDto {

    private static final long serialVersionUID = 1L;
    public long configItemId;
    public String name;
    public String value;
    public long configId;

    public ConfigItem() {
        super();
    }

}
