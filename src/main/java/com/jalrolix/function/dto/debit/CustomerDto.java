/*
 * Carries one customer between the local CUSTOMER row, the screens and the server. loadFromCursor
 * fills whatever customer, routing and staff columns a query returns and mirrors the position into
 * location. The getters and setters serve the forms, with getAddress and getPhone falling back to
 * other fields. The build methods turn fields into JSON statements through the private statement
 * helper, which keys every non-insert statement on customerId. buildQueryList sends a new customer
 * as an insert followed by its contacts and extra-attribute values, and each of the other builders
 * sends one UPDATE for part of the record.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A customer (CUSTOMER row) as the screens show and edit it: code, name, type, address,
 * contacts, position and status, the routing it is visited on, its last order date, and the
 * attribute history and staff link a new or edited customer is sent with. The builders give the
 * statements that write it on the server.
 */
public class CustomerDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	/**
	 * The key in the where list of every update statement and of Location; loadFromCursor copies
	 * it into location.
	 */
	public long customerId;
	public String customerCode;
	public String shortCode;
	public String customerName;
	public int customerTypeId;
	/**
	 * Held as text; when it is null or empty, buildQueryList writes the signed-in user's shop
	 * instead.
	 */
	public String shopId;
	public String contactName;
	public String phone;
	public String mobilePhone;
	public String houseNumber;
	public String street;
	/**
	 * The address as stored; getAddress falls back to house number and street when it is null or
	 * empty.
	 */
	public String address;
	/**
	 * buildContactMap sends AREA_ID only when this is above 0.
	 */
	public long areaId;
	public double lat;
	public double lng;
	/** 1 active, 2 waiting for approval (made on the device), 3 refused, 0 inactive, -1 removed. */
	public int status;
	public String statusText;
	public String note;
	public String description;
	public String createDate;
	public String createUser;
	/**
	 * Read from LAST_ORDER; buildUpdateLastOrderRequest writes it back to that column.
	 */
	public String lastOrderDate;
	/** The customer's shop code and the code of the staff who serves it (position logs). */
	public String shopCode;
	public String staffCode;
	/** What the customer still owes. */
	public double debit;
	/** On the supervisor map (a supervisor shown as a row): battery and time of the position. */
	public double battery;
	public String timeText;
	/**
	 * Filled from ROUTING_ID by loadFromCursor, or parsed by setRoutingId, where null or empty
	 * text gives 0.
	 */
	public long routingId;
	public String routingCode;
	/**
	 * Kept as text, as read from ROUTING_CUSTOMER_ID.
	 */
	public String routingCustomerId;
	public int rowNumber;
	public int syncState;
	/** The change made on the screen: 0 new, 1 edited, -1 removed. */
	public int actionType;
	public int changeState;
	public int editMode;
	public int historyType;
	public int customerLevel;
	public List<CustomerAttrHistory> attributes = new ArrayList<CustomerAttrHistory>();
	public StaffCustomer extra;
	/**
	 * Refreshed from customerId, lat and lng at the end of each loadFromCursor.
	 */
	public Location location = new Location();
	public ExtraInfo extraInfo = new ExtraInfo();
	public RoutingCustomer routingCustomer = new RoutingCustomer();
	/** The customer's values of the extra attributes, as read for showing and editing. */
	public ArrayList<ExtraAttribute> extraAttributes = new ArrayList<ExtraAttribute>();
	/** The extra-attribute values entered on the form (ATTRIBUTE_VALUE rows to write). */
	public ArrayList<AttributeValue> attributeValues = new ArrayList<AttributeValue>();
	/** The choices ticked for each choice attribute, by attribute id (ATTRIBUTE_VALUE_DETAIL rows). */
	public transient LongSparseArray<ArrayList<AttributeValueDetail>> attributeValueDetails =
			new LongSparseArray<ArrayList<AttributeValueDetail>>();

	public CustomerDto() {
		// Ties the object to Table.CUSTOMER in BaseDto.
		super(Table.CUSTOMER);
	}

	/**
	 * Where the customer was placed on the map, and by whom (the staff's code).
	 */
	public static class Location implements Serializable {
		private static final long serialVersionUID = 1L;

		public long customerId;
		public double lat;
		public double lng;
		/**
		 * Not set by CustomerDto.loadFromCursor, which fills only the id and position.
		 */
		public String shopCode;

		/**
		 * The position of the customer: LAT and LNG of its CUSTOMER row.
		 */
		public JsonMap buildInfoMap() {
			// Sends this Location's own fields, which match the customer's only as of the last
			// loadFromCursor.
			JsonMap json = new JsonMap();
			json.put("type", OperationType.UPDATE);
			json.put("tableName", "CUSTOMER");
			JsonList params = new JsonList();
			params.add(ViewUtils.buildParam("LAT", lat, null));
			params.add(ViewUtils.buildParam("LNG", lng, null));
			json.put("listParam", params);
			JsonList where = new JsonList();
			where.add(ViewUtils.buildKeyParam("CUSTOMER_ID", customerId, null));
			json.put("listWhereParam", where);
			return json;
		}
	}

	/**
	 * What a customer change refers to (refId: the position log it goes with).
	 */
	public static class ExtraInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public long refId;
	}

	/**
	 * The customer's place on a routing (ROUTING_CUSTOMER_ID).
	 */
	public static class RoutingCustomer implements Serializable {
		private static final long serialVersionUID = 1L;

		public long id;
	}

	/**
	 * The numeric id as text, which is "0" when unset.
	 */
	public String getCustomerId() {
		return String.valueOf(customerId);
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getCustomerTypeId() {
		return customerTypeId;
	}

	public void setCustomerTypeId(int customerTypeId) {
		this.customerTypeId = customerTypeId;
	}

	/**
	 * The address as shown: the stored address, or house number and street.
	 */
	public String getAddress() {
		// A non-empty stored address wins. Otherwise house number and street are joined by one
		// space: "12" and "Main St" give "12 Main St", either one alone is returned as it is, and
		// neither gives "".
		if (!StringUtils.isNullOrEmpty(address)) {
			return address;
		}
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isNullOrEmpty(houseNumber)) {
			sb.append(houseNumber);
		}
		if (!StringUtils.isNullOrEmpty(street)) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(street);
		}
		return sb.toString();
	}

	public void setAddress(CharSequence address) {
		// Null stays null, and any other text is kept as its toString value.
		this.address = address == null ? null : address.toString();
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMobile(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public double getBattery() {
		return battery;
	}

	public String getTimeText() {
		return timeText;
	}

	/**
	 * The customer as a dialog names it: code and name.
	 */
	public String getDisplayName() {
		return customerCode + " - " + customerName;
	}

	public String getShopCode() {
		return shopCode;
	}

	public String getStaffCode() {
		return staffCode;
	}

	public double getDebit() {
		return debit;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getPhone() {
		// The mobile number comes first; phone, which may be null, is used when mobilePhone is
		// null or empty.
		return !StringUtils.isNullOrEmpty(mobilePhone) ? mobilePhone : phone;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getRoutingCustomerId() {
		return routingCustomerId;
	}

	public void setRoutingCustomerId(String routingCustomerId) {
		this.routingCustomerId = routingCustomerId;
	}

	public void setRoutingId(String routingId) {
		// Non-numeric text throws NumberFormatException.
		this.routingId = StringUtils.isNullOrEmpty(routingId) ? 0 : Long.parseLong(routingId);
	}

	public void setRoutingCode(String routingCode) {
		this.routingCode = routingCode;
	}

	public void setLastOrderDate(String lastOrderDate) {
		this.lastOrderDate = lastOrderDate;
	}

	/**
	 * Reads the CUSTOMER columns the row has.
	 */
	@Override
	public void loadFromCursor(Cursor c) {
		// getColumnIndex gives -1 for a column the query did not return, so each field is read
		// only when present and otherwise keeps its value. This lets one method read bare CUSTOMER
		// rows and joined rows such as SearchDao's.
		int i;
		if ((i = c.getColumnIndex("CUSTOMER_ID")) >= 0) {
			customerId = c.getLong(i);
		}
		if ((i = c.getColumnIndex("CUSTOMER_CODE")) >= 0) {
			customerCode = c.getString(i);
		}
		if ((i = c.getColumnIndex("SHORT_CODE")) >= 0) {
			shortCode = c.getString(i);
		}
		if ((i = c.getColumnIndex("CUSTOMER_NAME")) >= 0) {
			customerName = c.getString(i);
		}
		// The customer type comes from the CHANNEL_TYPE_ID column.
		if ((i = c.getColumnIndex("CHANNEL_TYPE_ID")) >= 0) {
			customerTypeId = c.getInt(i);
		}
		if ((i = c.getColumnIndex("SHOP_ID")) >= 0) {
			shopId = c.getString(i);
		}
		if ((i = c.getColumnIndex("CONTACT_NAME")) >= 0) {
			contactName = c.getString(i);
		}
		if ((i = c.getColumnIndex("PHONE")) >= 0) {
			phone = c.getString(i);
		}
		if ((i = c.getColumnIndex("MOBIPHONE")) >= 0) {
			mobilePhone = c.getString(i);
		}
		if ((i = c.getColumnIndex("HOUSENUMBER")) >= 0) {
			houseNumber = c.getString(i);
		}
		if ((i = c.getColumnIndex("STREET")) >= 0) {
			street = c.getString(i);
		}
		if ((i = c.getColumnIndex("ADDRESS")) >= 0) {
			address = c.getString(i);
		}
		if ((i = c.getColumnIndex("AREA_ID")) >= 0) {
			areaId = c.getLong(i);
		}
		if ((i = c.getColumnIndex("LAT")) >= 0) {
			lat = c.getDouble(i);
		}
		if ((i = c.getColumnIndex("LNG")) >= 0) {
			lng = c.getDouble(i);
		}
		if ((i = c.getColumnIndex("STATUS")) >= 0) {
			status = c.getInt(i);
		}
		// lastOrderDate comes from the LAST_ORDER column.
		if ((i = c.getColumnIndex("LAST_ORDER")) >= 0) {
			lastOrderDate = c.getString(i);
		}
		if ((i = c.getColumnIndex("CREATE_DATE")) >= 0) {
			createDate = c.getString(i);
		}
		if ((i = c.getColumnIndex("CREATE_USER")) >= 0) {
			createUser = c.getString(i);
		}
		if ((i = c.getColumnIndex("ROUTING_ID")) >= 0) {
			routingId = c.getLong(i);
		}
		if ((i = c.getColumnIndex("ROUTING_CODE")) >= 0) {
			routingCode = c.getString(i);
		}
		if ((i = c.getColumnIndex("ROUTING_CUSTOMER_ID")) >= 0) {
			routingCustomerId = c.getString(i);
		}
		if ((i = c.getColumnIndex("SHOP_CODE")) >= 0) {
			shopCode = c.getString(i);
		}
		if ((i = c.getColumnIndex("STAFF_CODE")) >= 0) {
			staffCode = c.getString(i);
		}
		if ((i = c.getColumnIndex("DEBIT")) >= 0) {
			debit = c.getDouble(i);
		}
		// This runs after the columns are read, so location gets the new position, or keeps the
		// previous one when LAT and LNG were absent.
		location.customerId = customerId;
		location.lat = lat;
		location.lng = lng;
	}

	/**
	 * Every type except INSERT gets a where list on this object's customerId, so an INSERTORUPDATE
	 * carries both the values and the key.
	 */
	private JsonMap statement(OperationType type, JsonList params) {
		JsonMap json = new JsonMap();
		json.put("type", type);
		json.put("tableName", "CUSTOMER");
		json.put("listParam", params);
		if (type != OperationType.INSERT) {
			JsonList where = new JsonList();
			where.add(ViewUtils.buildKeyParam("CUSTOMER_ID", customerId, null));
			json.put("listWhereParam", where);
		}
		return json;
	}

	/**
	 * The LAST_ORDER of the customer, set to the date of the order just made.
	 */
	public JsonMap buildUpdateLastOrderRequest() {
		JsonList params = new JsonList();
		// The field is sent as it stands, so setLastOrderDate must be called before this.
		params.add(ViewUtils.buildParam("LAST_ORDER", lastOrderDate, null));
		return statement(OperationType.UPDATE, params);
	}

	/**
	 * A new customer: the CUSTOMER insert with its code, name, type, shop and status, made by the
	 * user now, then its contacts and address.
	 */
	public JsonList buildQueryList(CustomerDto customer) {
		// Every value, including the statement's key, comes from the customer argument rather than
		// from this object.
		JsonList list = new JsonList();
		JsonList params = new JsonList();
		params.add(ViewUtils.buildKeyParam("CUSTOMER_ID", customer.customerId, null));
		params.add(ViewUtils.buildParam("CUSTOMER_CODE", customer.customerCode, null));
		params.add(ViewUtils.buildParam("SHORT_CODE", customer.shortCode, null));
		params.add(ViewUtils.buildParam("CUSTOMER_NAME", customer.customerName, null));
		// NAME_TEXT holds the name after normalizeSearchText, and SearchDao matches the typed name
		// against it.
		params.add(ViewUtils.buildParam("NAME_TEXT", StringUtils.normalizeSearchText(customer.customerName), null));
		params.add(ViewUtils.buildParam("CHANNEL_TYPE_ID", customer.customerTypeId, null));
		params.add(ViewUtils.buildParam("SHOP_ID", StringUtils.isNullOrEmpty(customer.shopId)
				? GlobalInfo.getInstance().getProfile().getUserInfo().shopId : customer.shopId, null));
		params.add(ViewUtils.buildParam("STATUS", customer.status, null));
		params.add(ViewUtils.buildParam("CREATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName,
				null));
		params.add(ViewUtils.buildParam("CREATE_USER_ID", GlobalInfo.getInstance().getProfile().getUserInfo().staffId,
				null));
		// The create time is the device's current date-time.
		params.add(ViewUtils.buildParam("CREATE_DATE", DateUtils.getCurrentDateTime(), null));
		// The insert is listed ahead of the contact UPDATE that is keyed on the same CUSTOMER_ID.
		list.add(customer.statement(OperationType.INSERTORUPDATE, params));
		// a new customer's contacts and address go with it (the local row holds them too)
		list.add(customer.buildContactMap());
		// a new customer's extra-attribute values and their ticked choices, under the ids its local
		// save gave them (an edit stores none and sends none)
		for (AttributeValue value : customer.attributeValues) {
			if (value.getAttributeValueId() <= 0) {
				continue;
			}
			list.add(value.buildInsertQuery());
			// Ticked choices are looked up by the value's attribute id; when none are stored, only
			// the value row is sent.
			ArrayList<AttributeValueDetail> details = customer.attributeValueDetails.get(value.getAttributeId());
			if (details != null) {
				for (AttributeValueDetail detail : details) {
					list.add(detail.buildInsertQuery());
				}
			}
		}
		return list;
	}

	/**
	 * An edited customer: its status and the user and time of the change.
	 */
	public JsonList buildUpdateList(CustomerDto customer) {
		// Sends only the status and who changed it and when; name, contacts and position go
		// through buildUpdateQuery or the map builders.
		JsonList list = new JsonList();
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("STATUS", customer.status, null));
		params.add(ViewUtils.buildParam("UPDATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName,
				null));
		params.add(ViewUtils.buildParam("UPDATE_DATE", DateUtils.getCurrentDateTime(), null));
		list.add(customer.statement(OperationType.UPDATE, params));
		return list;
	}

	/**
	 * Name and type of the customer.
	 */
	public JsonMap buildProfileMap() {
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("CUSTOMER_NAME", customerName, null));
		// NAME_TEXT is rewritten together with the name, so searches keep matching after a rename.
		params.add(ViewUtils.buildParam("NAME_TEXT", StringUtils.normalizeSearchText(customerName), null));
		params.add(ViewUtils.buildParam("CHANNEL_TYPE_ID", customerTypeId, null));
		return statement(OperationType.UPDATE, params);
	}

	/**
	 * Contact and address of the customer.
	 */
	public JsonMap buildContactMap() {
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("CONTACT_NAME", contactName, null));
		params.add(ViewUtils.buildParam("PHONE", phone, null));
		params.add(ViewUtils.buildParam("MOBIPHONE", mobilePhone, null));
		params.add(ViewUtils.buildParam("HOUSENUMBER", houseNumber, null));
		params.add(ViewUtils.buildParam("STREET", street, null));
		// Sent through getAddress, so an empty address is replaced by house number and street.
		params.add(ViewUtils.buildParam("ADDRESS", getAddress(), null));
		if (areaId > 0) {
			params.add(ViewUtils.buildParam("AREA_ID", areaId, null));
		}
		return statement(OperationType.UPDATE, params);
	}

	/**
	 * The whole edited customer: name, type, contacts, address and position.
	 */
	public JsonMap buildUpdateQuery() {
		// Unlike buildContactMap, this always sends the position and never sends AREA_ID or
		// status.
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("CUSTOMER_NAME", customerName, null));
		params.add(ViewUtils.buildParam("NAME_TEXT", StringUtils.normalizeSearchText(customerName), null));
		params.add(ViewUtils.buildParam("CHANNEL_TYPE_ID", customerTypeId, null));
		params.add(ViewUtils.buildParam("CONTACT_NAME", contactName, null));
		params.add(ViewUtils.buildParam("PHONE", phone, null));
		params.add(ViewUtils.buildParam("MOBIPHONE", mobilePhone, null));
		params.add(ViewUtils.buildParam("HOUSENUMBER", houseNumber, null));
		params.add(ViewUtils.buildParam("STREET", street, null));
		params.add(ViewUtils.buildParam("ADDRESS", getAddress(), null));
		params.add(ViewUtils.buildParam("LAT", lat, null));
		params.add(ViewUtils.buildParam("LNG", lng, null));
		return statement(OperationType.UPDATE, params);
	}
}
