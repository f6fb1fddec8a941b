/*
 * Keeps the history of a customer's attribute values in CUSTOMER_ATTR_HISTORY, one row per value
 * with a FROM_DATE and, once superseded, a TO_DATE. create() stamps a new entry with the current
 * time plus the user name and shop id from the global profile. buildInsertQuery turns the entry
 * into an insert descriptor, and buildCloseQuery turns it into an update that closes the open rows
 * of the same customer and attribute. The close matches rows whose TO_DATE is NULL, and the insert
 * sends no TO_DATE, so when both are sent for one change the close should run first.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonException;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

/**
 * Lich su cap nhat thuoc tinh khach hang
 * 
 */
public class CustomerAttrHistory extends BaseDto {
    private long id;
    private long customerId; // CUSTOMER_ID
    private long attributeId; // ATTRIBUTE_ID
    private String attributeValue; // ATTRIBUTE_VALUE
    private String fromDate; // FROM_DATE
    /**
     * Filled only by buildCloseQuery and written to TO_DATE; the insert does not send it.
     */
    private String closeDate; // TO_DATE
    private String note;
    private String createDate; // CREATE_DATE
    private String createUser; // CREATE_USER
    private String updateUser; // UPDATE_USER
    /**
     * A String here, copied from the profile's shopId by create().
     */
    private String shopId; // SHOP_ID

    public CustomerAttrHistory() {
        super(Table.CUSTOMER_ATTR_HISTORY);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(long attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    // build insert
    public JsonMap buildInsertQuery() {
        JsonMap json = new JsonMap();
        try {
            json.put("type", OperationType.INSERT);
            json.put("tableName", "CUSTOMER_ATTR_HISTORY");
            JsonList jsParam = new JsonList();

            // The value is a sequence name marked with SpecialValue.SEQUENCE, not a number, so any
            // id set on the object is ignored by the insert.
            jsParam.add(ViewUtils.buildParam("CUSTOMER_ATTR_HISTORY_ID", "CUSTOMER_ATTR_HISTORY_SEQ", SpecialValue.SEQUENCE.toString()));

            jsParam.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
            jsParam.add(ViewUtils.buildParam("ATTRIBUTE_ID", attributeId, null));
            jsParam.add(ViewUtils.buildParam("ATTRIBUTE_VALUE", attributeValue, null));
            jsParam.add(ViewUtils.buildParam("FROM_DATE", fromDate, null));
            jsParam.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
            jsParam.add(ViewUtils.buildParam("CREATE_USER", createUser, null));
            jsParam.add(ViewUtils.buildParam("SHOP_ID", shopId, null));

            json.put("listParam", jsParam);

        }
        catch (JsonException e) {
            DebugLog.logStackTrace(e);
        }

        return json;
    }

    // build update closing the customer's open history rows of this attribute (TO_DATE is null)
    public JsonMap buildCloseQuery() {
        // Calling this changes the object: closeDate and updateUser are overwritten with the
        // current time and the profile's user name, and that single timestamp fills both TO_DATE
        // and UPDATE_DATE.
        closeDate = DateUtils.getCurrentDateTime();
        this.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
        JsonMap json = new JsonMap();
        json.put("type", OperationType.UPDATE);
        json.put("tableName", "CUSTOMER_ATTR_HISTORY");
        JsonList jsParam = new JsonList();
        jsParam.add(ViewUtils.buildParam("TO_DATE", closeDate, null));
        jsParam.add(ViewUtils.buildParam("UPDATE_DATE", closeDate, null));
        jsParam.add(ViewUtils.buildParam("UPDATE_USER", updateUser, null));
        json.put("listParam", jsParam);

        // where param
        final JsonList jsWhereParam = new JsonList();
        // Only customer and attribute are matched, and attributeValue and fromDate play no part,
        // so every open row of that pair is targeted together.
        jsWhereParam.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
        jsWhereParam.add(ViewUtils.buildParam("ATTRIBUTE_ID", attributeId, null));
        // Matches only rows whose TO_DATE is NULL, so only the open history rows of the customer
        // for this attribute are closed.
        jsWhereParam.add(ViewUtils.buildParam("TO_DATE", "", SpecialValue.NULL.toString()));
        json.put("listWhereParam", jsWhereParam);

        return json;
    }

    public static CustomerAttrHistory create(long customerId, long attributeId,
            String attributeValue) {
        CustomerAttrHistory page = new CustomerAttrHistory();
        page.setCustomerId(customerId);
        page.setAttributeId(attributeId);
        page.setAttributeValue(attributeValue);
        // A single clock read feeds both dates, because createDate is then copied from fromDate,
        // so the two strings are equal.
        page.setFromDate(DateUtils.getCurrentDateTime());
        // GlobalInfo's profile and user info must be loaded, since the user name and shop id are
        // read from them.
        page.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().userName);
        page.setCreateDate(page.getFromDate());//createDate
        page.setShopId(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        return page;
    }
}
