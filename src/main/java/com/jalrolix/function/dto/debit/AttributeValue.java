/*
 * Maps one ATTRIBUTE_VALUE row: a text value for an attribute, tied to a record identified by a
 * table name and a table id. Rows come in through loadFromCursor from a local query. Changes go
 * out as JsonMap operation descriptors from buildInsertQuery and buildUpdateQuery, each naming the
 * operation type, the table and a list of column parameters made with ViewUtils.buildParam. The
 * insert adds the shop id taken from the global user profile at build time, so that profile must
 * be loaded before building.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.utils.StringUtils;

public class AttributeValue extends BaseDto {
    private long attributeValueId; // ATTRIBUTE_VALUE_ID
    private long attributeId; // ATTRIBUTE_ID
    private String tableName; // TABLE_NAME
    private long tableId; // TABLE_ID
    private String value; // VALUE
    private int status; // STATUS
    private long createUserId; // CREATE_USER_ID
    private String createUser; // CREATE_USER
    /**
     * updateUser, updateDate and active are reached only through their accessors; neither the
     * cursor loading nor the query builders here read or write them.
     */
    private String updateUser;
    private String createDate; // CREATE_DATE
    private String updateDate;
    private boolean active;

    public AttributeValue() {
        super(BaseDto.Table.ATTRIBUTE_VALUE);
    }

    public long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(long attributeId) {
        this.attributeId = attributeId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Each column is optional: Cursor.getColumnIndex returns -1 when the query did not select
        // it, and the field then keeps what it held, so a partial projection refreshes only the
        // selected fields. CREATE_USER and CREATE_DATE are not read here, even though the insert
        // sends them.
        if (cursor.getColumnIndex("ATTRIBUTE_VALUE_ID") >= 0) {
            attributeValueId = cursor.getLong(cursor.getColumnIndex("ATTRIBUTE_VALUE_ID"));
        }
        if (cursor.getColumnIndex("ATTRIBUTE_ID") >= 0) {
            attributeId = cursor.getLong(cursor.getColumnIndex("ATTRIBUTE_ID"));
        }
        if (cursor.getColumnIndex("TABLE_NAME") >= 0) {
            tableName = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
        }
        if (cursor.getColumnIndex("TABLE_ID") >= 0) {
            tableId = cursor.getLong(cursor.getColumnIndex("TABLE_ID"));
        }
        if (cursor.getColumnIndex("VALUE") >= 0) {
            value = cursor.getString(cursor.getColumnIndex("VALUE"));
        }
        if (cursor.getColumnIndex("STATUS") >= 0) {
            status = cursor.getInt(cursor.getColumnIndex("STATUS"));
        }
        if (cursor.getColumnIndex("CREATE_USER_ID") >= 0) {
            createUserId = cursor.getLong(cursor.getColumnIndex("CREATE_USER_ID"));
        }
    }

    public JsonMap buildInsertQuery() {
        JsonMap json = new JsonMap();
        json.put("type", OperationType.INSERT);
        json.put("tableName", "ATTRIBUTE_VALUE");
        JsonList jsParam = new JsonList();

        // Ids are sent as held and no sequence marker is used, so attributeValueId must be set
        // before building; a never-set id goes out as 0.
        jsParam.add(ViewUtils.buildParam("ATTRIBUTE_VALUE_ID", attributeValueId, null));
        jsParam.add(ViewUtils.buildParam("ATTRIBUTE_ID", attributeId, null));
        jsParam.add(ViewUtils.buildParam("TABLE_NAME", tableName, null));
        jsParam.add(ViewUtils.buildParam("TABLE_ID", tableId, null));
        // Null or empty text is sent as an empty string flagged with SpecialValue.NULL instead of
        // as plain text, so value null and value "" produce the same parameter, while "5" is sent
        // as "5".
        if (StringUtils.isNullOrEmpty(value)) {
            jsParam.add(ViewUtils.buildParam("VALUE", "", SpecialValue.NULL.toString()));
        }
        else {
            jsParam.add(ViewUtils.buildParam("VALUE", value, null));
        }
        jsParam.add(ViewUtils.buildParam("STATUS", status, null));
        jsParam.add(ViewUtils.buildParam("CREATE_USER_ID", createUserId, null));
        jsParam.add(ViewUtils.buildParam("CREATE_USER", createUser, null));
        jsParam.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
        // The shop id comes from GlobalInfo's current profile when the query is built, not from a
        // field of this object.
        jsParam.add(ViewUtils.buildParam("SHOP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().shopId, null));
        json.put("listParam", jsParam);
        return json;
    }

    /**
     * build update of VALUE and STATUS, matched by attribute, table name and table id
     */
    public JsonMap buildUpdateQuery() {
        JsonMap json = new JsonMap();
        json.put("type", OperationType.UPDATE);
        json.put("tableName", "ATTRIBUTE_VALUE");
        JsonList jsParam = new JsonList();
        // Unlike the insert, VALUE is passed as held, with no NULL marker for null or empty text.
        jsParam.add(ViewUtils.buildParam("VALUE", value, null));
        jsParam.add(ViewUtils.buildParam("STATUS", status, null));
        json.put("listParam", jsParam);

        // where param
        final JsonList jsWhereParam = new JsonList();
        // The match uses only attribute, table name and table id; attributeValueId is not sent in
        // either list.
        jsWhereParam.add(ViewUtils.buildParam("ATTRIBUTE_ID", attributeId, null));
        jsWhereParam.add(ViewUtils.buildParam("TABLE_NAME", tableName, null));
        jsWhereParam.add(ViewUtils.buildParam("TABLE_ID", tableId, null));
        json.put("listWhereParam", jsWhereParam);

        return json;
    }
}
