/*
 * Represents one debit voucher: a customer's debt amount, what has been paid and discounted
 * against it, and the remaining debt. create builds a new voucher for a payment, derives the
 * remaining debt, and stamps dates and the current user from the global profile. readFromCursor
 * loads a voucher from a cursor row. buildInsertRequest sends all columns but leaves out an empty
 * note or limit date. buildUpdateRequest sends only relative changes from paidDelta and
 * discountDelta, matched on the voucher id. copy and clone return a field-by-field duplicate,
 * deltas included.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class DebitVoucher extends BaseDto {

	private long debitVoucherId;
	private long debitId;
	private String voucherNumber;
	private long objectId;
	private int objectType;
	private long staffId;
	private double debt;

	private double totalPaid;
	private double totalDiscount;

	/**
	 * remainDebt is kept equal to debt minus totalPaid minus totalDiscount: create computes it
	 * that way, and the update request subtracts the same amounts it adds to paid and discount.
	 */
	private double remainDebt;
	private String debtDate;
	/**
	 * debtLimitDate and note are optional. When null or empty, buildInsertRequest omits them.
	 */
	private String debtLimitDate;
	private String note;

	private long originalVoucherId;
	private int voucherType;
	private long saleGroupId;
	/**
	 * Audit fields are never read from a cursor. create sets createUser and createDate, while
	 * updateUser and updateDate must be set before an update.
	 */
	private long createUser;
	private long updateUser;
	private String createDate;
	private String updateDate;
	/*
	 * These are variables used for building update-request to server.
	 */
	private double paidDelta;
	/**
	 * paidDelta and discountDelta are added to TOTAL_PAID and TOTAL_DISCOUNT, and their sum is
	 * subtracted from REMAIN_DEBT. copy carries both deltas over.
	 */
	private double discountDelta;

	public DebitVoucher() {
		super(Table.DEBIT_VOUCHER);
	}

	public long getDebitVoucherId() {
		return debitVoucherId;
	}

	public void setDebitVoucherId(long debitVoucherId) {
		this.debitVoucherId = debitVoucherId;
	}

	public long getDebitId() {
		return debitId;
	}

	public void setDebitId(long debitId) {
		this.debitId = debitId;
	}

	public String getVoucherNumber() {
		return voucherNumber;
	}

	public void setVoucherNumber(String voucherNumber) {
		this.voucherNumber = voucherNumber;
	}

	public long getObjectId() {
		return objectId;
	}

	public void setObjectId(long objectId) {
		this.objectId = objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public long getStaffId() {
		return staffId;
	}

	public void setStaffId(long staffId) {
		this.staffId = staffId;
	}

	public double getDebt() {
		return debt;
	}

	public void setDebt(double debt) {
		this.debt = debt;
	}

	public double getTotalPaid() {
		return totalPaid;
	}

	public void setTotalPaid(double totalPaid) {
		this.totalPaid = totalPaid;
	}

	public double getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(double totalDiscount) {
		this.totalDiscount = totalDiscount;
	}

	public double getRemainDebt() {
		return remainDebt;
	}

	public void setRemainDebt(double remainDebt) {
		this.remainDebt = remainDebt;
	}

	public String getDebtDate() {
		return debtDate;
	}

	public void setDebtDate(String debtDate) {
		this.debtDate = debtDate;
	}

	public String getDebtLimitDate() {
		return debtLimitDate;
	}

	public void setDebtLimitDate(String debtLimitDate) {
		this.debtLimitDate = debtLimitDate;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getOriginalVoucherId() {
		return originalVoucherId;
	}

	public void setOriginalVoucherId(long originalVoucherId) {
		this.originalVoucherId = originalVoucherId;
	}

	public int getVoucherType() {
		return voucherType;
	}

	public void setVoucherType(int voucherType) {
		this.voucherType = voucherType;
	}

	public long getSaleGroupId() {
		return saleGroupId;
	}

	public void setSaleGroupId(long saleGroupId) {
		this.saleGroupId = saleGroupId;
	}

	public long getCreateUser() {
		return createUser;
	}

	public void setCreateUser(long createUser) {
		this.createUser = createUser;
	}

	public long getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(long updateUser) {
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

	public double getPaidDelta() {
		return paidDelta;
	}

	public void setPaidDelta(double paidDelta) {
		this.paidDelta = paidDelta;
	}

	public double getDiscountDelta() {
		return discountDelta;
	}

	public void setDiscountDelta(double discountDelta) {
		this.discountDelta = discountDelta;
	}

	/**
	 * read data from a cursor
	 * */
	public void readFromCursor(Cursor c) {
		// Each column is read only when present, since getColumnIndex returns -1 for a missing
		// one. Columns a query does not select leave their fields unchanged.
		if (c.getColumnIndex("DEBIT_VOUCHER_ID") >= 0)
			debitVoucherId = c.getLong(c
					.getColumnIndex("DEBIT_VOUCHER_ID"));
		if (c.getColumnIndex("DEBIT_ID") >= 0)
			debitId = c
					.getLong(c.getColumnIndex("DEBIT_ID"));
		if (c.getColumnIndex("VOUCHER_NUMBER") >= 0)
			voucherNumber = c.getString(c
					.getColumnIndex("VOUCHER_NUMBER"));
		if (c.getColumnIndex("OBJECT_ID") >= 0)
			objectId = c.getLong(c
					.getColumnIndex("OBJECT_ID"));
		if (c.getColumnIndex("OBJECT_TYPE") >= 0)
			objectType = c.getInt(c
					.getColumnIndex("OBJECT_TYPE"));
		if (c.getColumnIndex("STAFF_ID") >= 0)
			staffId = c.getLong(c
					.getColumnIndex("STAFF_ID"));

		if (c.getColumnIndex("DEBT") >= 0)
			debt = c.getDouble(c.getColumnIndex("DEBT"));

		if (c.getColumnIndex("TOTAL_PAID") >= 0)
			totalPaid = c.getDouble(c
					.getColumnIndex("TOTAL_PAID"));

		if (c.getColumnIndex("TOTAL_DISCOUNT") >= 0)
			totalDiscount = c.getDouble(c
					.getColumnIndex("TOTAL_DISCOUNT"));

		if (c.getColumnIndex("REMAIN_DEBT") >= 0)
			remainDebt = c.getDouble(c
					.getColumnIndex("REMAIN_DEBT"));

		if (c.getColumnIndex("DEBT_DATE") >= 0)
			debtDate = c.getString(c
					.getColumnIndex("DEBT_DATE"));

		if (c.getColumnIndex("DEBT_LIMIT_DATE") >= 0)
			debtLimitDate = c.getString(c
					.getColumnIndex("DEBT_LIMIT_DATE"));

		if (c.getColumnIndex("NOTE") >= 0)
			note = c.getString(c.getColumnIndex("NOTE"));

		if (c.getColumnIndex("ORIGINAL_VOUCHER_ID") >= 0)
			originalVoucherId = c.getLong(c
					.getColumnIndex("ORIGINAL_VOUCHER_ID"));

		if (c.getColumnIndex("VOUCHER_TYPE") >= 0)
			voucherType = c.getInt(c
					.getColumnIndex("VOUCHER_TYPE"));

		if (c.getColumnIndex("SALE_GROUP_ID") >= 0)
			saleGroupId = c.getLong(c
					.getColumnIndex("SALE_GROUP_ID"));
	}

	/**
	 * build a request string toserver for INSERT type
	 * */
	public JsonMap buildInsertRequest() {
		// Apart from the limit date and note, every field is sent even when zero or null. For
		// example, an originalVoucherId of 0 is sent as 0.
		JsonMap json = new JsonMap();

		json.put("type", OperationType.INSERT);
		json.put("tableName", "DEBIT_VOUCHER");
		// LIST param jSON objects
		JsonList paramList = new JsonList();

		paramList.add(ViewUtils.buildParam(
				"DEBIT_VOUCHER_ID",
				this.debitVoucherId, null));
		paramList.add(ViewUtils.buildParam("DEBIT_ID",
				this.debitId, null));
		paramList.add(ViewUtils.buildParam(
				"VOUCHER_NUMBER", this.voucherNumber,
				null));

		paramList.add(ViewUtils.buildParam("OBJECT_ID",
				this.objectId, null));
		paramList.add(ViewUtils.buildParam("OBJECT_TYPE",
				this.objectType, null));
		paramList.add(ViewUtils.buildParam("STAFF_ID",
				this.staffId, null));

		paramList.add(ViewUtils.buildParam("DEBT",
				this.debt, null));
		paramList.add(ViewUtils.buildParam("TOTAL_PAID",
				this.totalPaid, null));
		paramList.add(ViewUtils.buildParam(
				"TOTAL_DISCOUNT",
				this.totalDiscount, null));
		paramList.add(ViewUtils.buildParam(
				"REMAIN_DEBT", this.remainDebt,
				null));

		paramList.add(ViewUtils.buildParam("DEBT_DATE",
				this.debtDate, null));
		// A null or empty limit date is left out of the request instead of being sent as an empty
		// value.
		if (!StringUtils.isNullOrEmpty(this.debtLimitDate)) {
			paramList.add(ViewUtils.buildParam(
					"DEBT_LIMIT_DATE",
					this.debtLimitDate, null));
		}

		if (!StringUtils.isNullOrEmpty(this.note)) {
			paramList.add(ViewUtils.buildParam("NOTE",
					this.note, null));
		}

		paramList.add(ViewUtils.buildParam(
				"ORIGINAL_VOUCHER_ID",
				this.originalVoucherId, null));
		paramList.add(ViewUtils.buildParam(
				"VOUCHER_TYPE", this.voucherType,
				null));

		paramList.add(ViewUtils.buildParam("SALE_GROUP_ID",
				this.saleGroupId, null));

		paramList.add(ViewUtils.buildParam("CREATE_USER",
				this.createUser, null));
		paramList.add(ViewUtils.buildParam("CREATE_DATE",
				this.createDate, null));
		
		// SHOP_ID comes from the global profile at call time rather than from a field.
		paramList.add(ViewUtils.buildParam("SHOP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().shopId, null));

		json.put("listParam", paramList);

		return json;
	}

	/**
	 * build a new debitVoucher for a payment made by a customer
	 * */
	public static DebitVoucher create(long debitId, String voucherNumder,
			long customerId, double debt, double totalPaid,
			double totalDiscount, String paymentDate, String note,
			long originalVoucherId, int voucherType, int salesGroupInfoId) {

		// customerId becomes objectId with objectType fixed at 1. The current user from the global
		// profile becomes both staffId and createUser, so a profile must be loaded.
		DebitVoucher dv = new DebitVoucher();

		dv.setDebitId(debitId);
		dv.setVoucherNumber(voucherNumder);
		dv.setObjectId(customerId);
		dv.setObjectType(1);
		dv.setStaffId(GlobalInfo.getInstance().getProfile().getUserInfo().id);
		dv.setDebt(debt);
		dv.setTotalPaid(totalPaid);
		dv.setTotalDiscount(totalDiscount);
		// For example, debt 1000, totalPaid 600 and totalDiscount 50 give a remainDebt of 350. No
		// check keeps the result from going negative.
		dv.setRemainDebt(debt - totalPaid - totalDiscount);
		dv.setDebtDate(DateUtils.getCurrentDateTime());
		// paymentDate is stored unchanged as the limit date. debtDate and createDate each come
		// from their own getCurrentDateTime call.
		dv.setDebtLimitDate(paymentDate);
		dv.setNote(note);
		dv.setOriginalVoucherId(originalVoucherId);
		dv.setVoucherType(voucherType);
		// The int sale group id is widened to the long field.
		dv.setSaleGroupId(salesGroupInfoId);
		dv.setCreateDate(DateUtils.getCurrentDateTime());
		dv.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().id);

		return dv;
	}

	/**
	 * clone delegates to copy, so the duplicate is built through the constructor and setters
	 * rather than Object.clone, and its static type is Object.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * build a request string to server for UPDATE type
	 * */
	public JsonMap buildUpdateRequest() {

		// Paid and discount grow by their deltas while REMAIN_DEBT shrinks by their sum. For
		// example, paidDelta 200 and discountDelta 20 send "*+200.0", "*+20.0" and "*-220.0".
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "DEBIT_VOUCHER");

		JsonList paramList = new JsonList();

		paramList.add(ViewUtils.buildParam("TOTAL_PAID",
				"*+" + paidDelta, SpecialValue.OPERATION.toString()));

		paramList.add(ViewUtils.buildParam("TOTAL_DISCOUNT",
				"*+" + this.discountDelta,
				SpecialValue.OPERATION.toString()));

		paramList.add(ViewUtils.buildParam("REMAIN_DEBT", "*-"
				+ (this.paidDelta + this.discountDelta),
				SpecialValue.OPERATION.toString()));

		// updateUser and updateDate are sent as they are held. Neither create nor readFromCursor
		// sets them, so the caller must.
		paramList.add(ViewUtils.buildParam("UPDATE_USER",
				this.updateUser, null));

		paramList.add(ViewUtils.buildParam("UPDATE_DATE",
				this.updateDate, null));

		json.put("listParam", paramList);

		// WHERE param json objects
		JsonList whereParam = new JsonList();

		// Only the voucher id selects the row, so debitVoucherId must be set, as readFromCursor
		// does when the column is present.
		whereParam.add(ViewUtils.buildParam(
				"DEBIT_VOUCHER_ID",
				this.debitVoucherId, null));

		json.put("listWhereParam", whereParam);

		return json;
	}

	/**
	 * copies all fields, including the update deltas, into a new voucher
	 */
	public DebitVoucher copy() {
		// Numeric fields are copied by value, and the String fields share the same immutable
		// instances with the original.
		DebitVoucher d = new DebitVoucher();
		d.setDebitVoucherId(this.debitVoucherId);
		d.setDebitId(this.debitId);
		d.setVoucherNumber(this.voucherNumber);
		d.setObjectId(this.objectId);
		d.setObjectType(this.objectType);

		d.setStaffId(this.staffId);
		d.setDebt(this.debt);
		d.setTotalPaid(this.totalPaid);
		// The deltas are copied too, so the copy builds the same update request as the original.
		d.setPaidDelta(this.paidDelta);
		d.setTotalDiscount(this.totalDiscount);
		d.setDiscountDelta(this.discountDelta);

		d.setRemainDebt(this.remainDebt);

		d.setDebtDate(this.debtDate);
		d.setDebtLimitDate(this.debtLimitDate);
		d.setNote(this.note);

		d.setOriginalVoucherId(this.originalVoucherId);

		d.setVoucherType(this.voucherType);
		d.setSaleGroupId(this.saleGroupId);

		d.setCreateDate(this.createDate);
		d.setUpdateDate(this.updateDate);

		d.setCreateUser(this.createUser);

		d.setUpdateUser(this.updateUser);

		return d;
	}
}
