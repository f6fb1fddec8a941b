/*
 * Maps one ATTRIBUTE_VALUE_DETAIL row, which links an attribute value (attributeValueId) to an
 * attribute detail (attributeDetailId). loadFromCursor fills the object from a local query and
 * also records the loaded detail id in oldAttributeDetailId. buildInsertQuery and buildUpdateQuery
 * turn the object into JsonMap operation descriptors. The update finds its row by that recorded
 * id, so an instance meant for updating must be loaded from a cursor, or have
 * setOldAttributeDetailId called, before its detail id is changed.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;

public class AttributeValueDetail extends BaseDto {
    private long attributeValueDetailId; // ATTRIBUTE_VALUE_DETAIL_ID
    private long attributeValueId; // ATTRIBUTE_VALUE_ID
    private long attributeDetailId; // ATTRIBUTE_DETAIL_ID
    private String tableName; // TABLE_NAME
    private int status; // STATUS
    private long createUserId; // CREATE_USER_ID
    private String createUser; // CREATE_USER
    private String updateUser;
    private String createDate; // CREATE_DATE
    private String updateDate;
    
    /**
     * Holds the detail id the row had when it was read; the update matches on it, while
     * attributeDetailId carries the new value. It stays at 0 if neither loadFromCursor nor its
     * setter assigns it.
     */
    private long oldAttributeDetailId;// TH update
    /**
     * active and remark are reachable only through accessors; no method here loads or sends them.
     */
    private boolean active;
    private String remark;

    public AttributeValueDetail() {
        super(BaseDto.Table.ATTRIBUTE_VALUE_DETAIL);
    }

    public long getAttributeValueDetailId() {
        return attributeValueDetailId;
    }

    public void setAttributeValueDetailId(long attributeValueDetailId) {
        this.attributeValueDetailId = attributeValueDetailId;
    }

    public long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public long getAttributeDetailId() {
        return attributeDetailId;
    }

    public void setAttributeDetailId(long attributeDetailId) {
        this.attributeDetailId = attributeDetailId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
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

    public long getOldAttributeDetailId() {
        return oldAttributeDetailId;
    }

    public void setOldAttributeDetailId(long oldAttributeDetailId) {
        this.oldAttributeDetailId = oldAttributeDetailId;
    }
    
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Columns absent from the cursor (getColumnIndex returns -1) are skipped, and the field
        // keeps its previous value.
        if (cursor.getColumnIndex("ATTRIBUTE_VALUE_DETAIL_ID") >= 0) {
            attributeValueDetailId = cursor.getLong(cursor.getColumnIndex("ATTRIBUTE_VALUE_DETAIL_ID"));
        }
        if (cursor.getColumnIndex("ATTRIBUTE_VALUE_ID") >= 0) {
            attributeValueId = cursor.getLong(cursor.getColumnIndex("ATTRIBUTE_VALUE_ID"));
        }
        if (cursor.getColumnIndex("ATTRIBUTE_DETAIL_ID") >= 0) {
            attributeDetailId = cursor.getLong(cursor.getColumnIndex("ATTRIBUTE_DETAIL_ID"));
            // Copying the id just read makes the current and original detail ids equal after
            // loading; only a later setAttributeDetailId call makes them differ, and that
            // difference is what lets buildUpdateQuery switch the detail. If the cursor lacks
            // ATTRIBUTE_DETAIL_ID, both ids keep their previous values.
            oldAttributeDetailId = attributeDetailId;
        }
        if (cursor.getColumnIndex("TABLE_NAME") >= 0) {
            tableName = cursor.getString(cursor.getColumnIndex("TABLE_NAME"));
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
        json.put("tableName", "ATTRIBUTE_VALUE_DETAIL");
        JsonList jsParam = new JsonList();
        // All ids, including attributeValueDetailId, are sent as held; nothing here requests a
        // generated key, so callers must set them first.
        jsParam.add(ViewUtils.buildParam("ATTRIBUTE_VALUE_DETAIL_ID", attributeValueDetailId, null));
        jsParam.add(ViewUtils.buildParam("ATTRIBUTE_VALUE_ID", attributeValueId, null));
        jsParam.add(ViewUtils.buildParam("ATTRIBUTE_DETAIL_ID", attributeDetailId, null));
        jsParam.add(ViewUtils.buildParam("TABLE_NAME", tableName, null));
        jsParam.add(ViewUtils.buildParam("STATUS", status, null));
        jsParam.add(ViewUtils.buildParam("CREATE_USER_ID", createUserId, null));
        jsParam.add(ViewUtils.buildParam("CREATE_USER", createUser, null));
        jsParam.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
        // The shop id is read from the global user profile at build time; the object has no shop
        // field.
        jsParam.add(ViewUtils.buildParam("SHOP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().shopId, null));
        json.put("listParam", jsParam);
        return json;
    }

    /**
     * build update of ATTRIBUTE_DETAIL_ID and STATUS, matched by the previously loaded detail id
     */
    public JsonMap buildUpdateQuery() {
        JsonMap json = new JsonMap();
        json.put("type", OperationType.UPDATE);
        json.put("tableName", "ATTRIBUTE_VALUE_DETAIL");
        JsonList jsParam = new JsonList();
        jsParam.add(ViewUtils.buildParam("ATTRIBUTE_DETAIL_ID", attributeDetailId, null));
        jsParam.add(ViewUtils.buildParam("STATUS", status, null));
        json.put("listParam", jsParam);

        // where param
        final JsonList jsWhereParam = new JsonList();
        // Example: a row loaded with ATTRIBUTE_VALUE_ID 12 and ATTRIBUTE_DETAIL_ID 5, followed by
        // setAttributeDetailId(8) and setStatus(0), yields a SET of ATTRIBUTE_DETAIL_ID 8 and
        // STATUS 0, matched on ATTRIBUTE_VALUE_ID 12 and ATTRIBUTE_DETAIL_ID 5. With no detail
        // change, both ids are 5, so only STATUS can differ. attributeValueDetailId and tableName
        // are not part of the match.
        jsWhereParam.add(ViewUtils.buildParam("ATTRIBUTE_VALUE_ID", attributeValueId, null));
        jsWhereParam.add(ViewUtils.buildParam("ATTRIBUTE_DETAIL_ID", oldAttributeDetailId, null));
        json.put("listWhereParam", jsWhereParam);

        return json;
    }
}
