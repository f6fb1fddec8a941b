/*
 * Holds one debt balance row for a customer within a sale group and turns it into JSON requests
 * for the server. A row is loaded through readFromCursor, or a new one is built by create, which
 * stamps the creation date and the current user from the global profile. buildInsertRequest sends
 * the stored balances as plain values. buildUpdateRequest instead sends relative changes built
 * from the delta fields, matched on object id, object type and sale group id. Before an update the
 * caller sets the deltas, update user and update date; before an insert it sets the debit id,
 * since create leaves it at 0.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;

public class Debit extends BaseDto {

	private long debitId;
	/**
	 * Three running balances are kept: overall, per customer and per sale group. An update moves
	 * the overall one by the customer delta minus the sale group delta.
	 */
	private double totalRemainDebt;
	private double totalRemainDebtCus;
	private double totalRemainDebtSaleGroup;

	/**
	 * debtLimit and debtLimitTime stay 0 unless create gets positive values, and a 0 makes
	 * buildInsertRequest leave that column out.
	 */
	private double debtLimit;
	private int debtLimitTime;
	private long objectId;

	/**
	 * Rows built by create always have objectType 1. Together with objectId and saleGroupId it is
	 * the whole match condition of an update.
	 */
	private int objectType;
	private long saleGroupId;
	/**
	 * readFromCursor never fills the audit fields; create sets only createUser and createDate, so
	 * the update user and date must be set by the caller.
	 */
	private long createUser;
	private long updateUser;
	private String createDate;
	private String updateDate;

	// these are variables used to build request string to server.
	private double remainDebtDelta;
	/**
	 * cusDebtDelta and saleGroupDebtDelta feed buildUpdateRequest, which sends each one and also
	 * their difference for TOTAL_REMAIN_DEBT.
	 */
	private double cusDebtDelta;
	private double saleGroupDebtDelta;

	public Debit() {
		super(Table.DEBIT);
	}

	public long getDebitId() {
		return debitId;
	}

	public void setDebitId(long debitId) {
		this.debitId = debitId;
	}

	public double getTotalRemainDebt() {
		return totalRemainDebt;
	}

	public void setTotalRemainDebt(double totalRemainDebt) {
		this.totalRemainDebt = totalRemainDebt;
	}

	public double getDebtLimit() {
		return debtLimit;
	}

	public void setDebtLimit(double debtLimit) {
		this.debtLimit = debtLimit;
	}

	public int getDebtLimitTime() {
		return debtLimitTime;
	}

	public void setDebtLimitTime(int debtLimitTime) {
		this.debtLimitTime = debtLimitTime;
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

	public double getTotalRemainDebtCus() {
		return totalRemainDebtCus;
	}

	public void setTotalRemainDebtCus(double totalRemainDebtCus) {
		this.totalRemainDebtCus = totalRemainDebtCus;
	}

	public double getTotalRemainDebtSaleGroup() {
		return totalRemainDebtSaleGroup;
	}

	public void setTotalRemainDebtSaleGroup(double totalRemainDebtSaleGroup) {
		this.totalRemainDebtSaleGroup = totalRemainDebtSaleGroup;
	}

	public double getRemainDebtDelta() {
		return remainDebtDelta;
	}

	public void setRemainDebtDelta(double remainDebtDelta) {
		this.remainDebtDelta = remainDebtDelta;
	}

	public double getCusDebtDelta() {
		return cusDebtDelta;
	}

	public void setCusDebtDelta(double cusDebtDelta) {
		this.cusDebtDelta = cusDebtDelta;
	}

	public double getSaleGroupDebtDelta() {
		return saleGroupDebtDelta;
	}

	public void setSaleGroupDebtDelta(double saleGroupDebtDelta) {
		this.saleGroupDebtDelta = saleGroupDebtDelta;
	}

	/**
	 * read data frm a cursor
	 * */
	public void readFromCursor(Cursor c) {
		// Each column is read only when the cursor has it, because getColumnIndex returns -1
		// otherwise. A query may therefore select any subset of columns, and absent ones keep
		// their current values.
		if (c.getColumnIndex("DEBIT_ID") >= 0)
			debitId = c.getLong(c.getColumnIndex("DEBIT_ID"));
		if (c.getColumnIndex("TOTAL_REMAIN_DEBT") >= 0)
			totalRemainDebt = c.getDouble(c
					.getColumnIndex("TOTAL_REMAIN_DEBT"));
		if (c.getColumnIndex("TOTAL_REMAIN_DEBT_CUS") >= 0)
			totalRemainDebtCus = c.getDouble(c
					.getColumnIndex("TOTAL_REMAIN_DEBT_CUS"));
		if (c.getColumnIndex("TOTAL_REMAIN_DEBT_SALE_GROUP") >= 0)
			totalRemainDebtSaleGroup = c.getDouble(c
					.getColumnIndex("TOTAL_REMAIN_DEBT_SALE_GROUP"));

		if (c.getColumnIndex("DEBT_LIMIT") >= 0)
			debtLimit = c
					.getDouble(c.getColumnIndex("DEBT_LIMIT"));
		if (c.getColumnIndex("DEBT_LIMIT_TIME") >= 0)
			debtLimitTime = c.getInt(c
					.getColumnIndex("DEBT_LIMIT_TIME"));
		if (c.getColumnIndex("OBJECT_ID") >= 0)
			objectId = c.getLong(c.getColumnIndex("OBJECT_ID"));
		if (c.getColumnIndex("OBJECT_TYPE") >= 0)
			objectType = c
					.getInt(c.getColumnIndex("OBJECT_TYPE"));
		if (c.getColumnIndex("SALE_GROUP_ID") >= 0)
			saleGroupId = c.getLong(c
					.getColumnIndex("SALE_GROUP_ID"));
	}

	public static Debit create(double balance, double totalBalanceSalesGroup,
			double totalBalanceCustomer, int debtLimitAmount, int debtLimitDate,
			long customerId, int salesGroupInfoId) {
		// The int limit and sale group arguments are widened into the double and long fields.
		Debit debit = new Debit();
		debit.setTotalRemainDebt(balance);
		debit.setTotalRemainDebtSaleGroup(totalBalanceSalesGroup);
		debit.setTotalRemainDebtCus(totalBalanceCustomer);
		// A limit that is not positive leaves the default 0. For example, debtLimitAmount 0 keeps
		// debtLimit at 0, and the insert then omits DEBT_LIMIT.
		if (debtLimitAmount > 0)
			debit.setDebtLimit(debtLimitAmount);
		if (debtLimitDate > 0)
			debit.setDebtLimitTime(debtLimitDate);
		debit.setObjectId(customerId);
		debit.setObjectType(1);
		debit.setSaleGroupId(salesGroupInfoId);
		debit.setCreateDate(DateUtils.getCurrentDateTime());
		// Reads the current user's id from the global profile, so a profile must be loaded before
		// calling.
		debit.setCreateUser(GlobalInfo.getInstance().getProfile().getUserInfo().id);
		return debit;
	}

	/**
	 * build a request string to server for UPDATE type
	 * */
	public JsonMap buildUpdateRequest(String sign) {

		// The sign argument is spliced in front of every delta, so the same deltas can be applied
		// in either direction.
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "DEBIT");

		// list param json object
		JsonList paramList = new JsonList();

		// Each balance column gets a value of the form "*" + sign + delta, tagged as
		// SpecialValue.OPERATION. For example, sign "+" with cusDebtDelta 100 gives "*+100.0".
		paramList.add(ViewUtils.buildParam("TOTAL_REMAIN_DEBT_CUS",
				"*" + sign + this.cusDebtDelta,
				SpecialValue.OPERATION.toString()));
		paramList.add(ViewUtils.buildParam("TOTAL_REMAIN_DEBT_SALE_GROUP", "*" + sign
				+ this.saleGroupDebtDelta,
				SpecialValue.OPERATION.toString()));
		// The overall balance moves by the customer delta minus the sale group delta. With deltas
		// 100 and 30 and sign "+", the value is "*+70.0".
		paramList.add(ViewUtils.buildParam("TOTAL_REMAIN_DEBT",
				"*" + sign + (this.cusDebtDelta - this.saleGroupDebtDelta),
				SpecialValue.OPERATION.toString()));
		paramList.add(ViewUtils.buildParam("UPDATE_USER",
				this.updateUser, null));
		paramList.add(ViewUtils.buildParam("UPDATE_DATE",
				this.updateDate, null));

		json.put("listParam", paramList);

		// list where param objects
		JsonList whereParam = new JsonList();

		// The row is matched on objectId, objectType and saleGroupId rather than on debitId, so
		// all three must be set.
		whereParam.add(ViewUtils.buildParam("OBJECT_ID",
				this.objectId, null));
		whereParam.add(ViewUtils.buildParam("OBJECT_TYPE",
				this.objectType, null));
		whereParam.add(ViewUtils.buildParam("SALE_GROUP_ID",
				this.saleGroupId, null));

		json.put("listWhereParam", whereParam);

		return json;
	}

	/**
	 * build a request string to server for INSERT type
	 * */
	public JsonMap buildInsertRequest() {
		JsonMap json = new JsonMap();

		json.put("type", OperationType.INSERT);
		json.put("tableName", "DEBIT");

		// list param json object
		JsonList paramList = new JsonList();

		// create leaves debitId at 0, so the caller sets it before building the insert.
		paramList.add(ViewUtils.buildParam("DEBIT_ID", this.debitId,
				null));
		paramList.add(ViewUtils.buildParam("TOTAL_REMAIN_DEBT_CUS",
				this.totalRemainDebtCus, null));
		paramList.add(ViewUtils.buildParam("TOTAL_REMAIN_DEBT_SALE_GROUP",
				this.totalRemainDebtSaleGroup, null));
		paramList.add(ViewUtils.buildParam("TOTAL_REMAIN_DEBT",
				this.totalRemainDebt, null));

		// The limit columns are sent only when positive, matching what create stores.
		if (this.debtLimit > 0) {
			paramList.add(ViewUtils.buildParam("DEBT_LIMIT",
					this.debtLimit, null));
		}

		if (this.debtLimitTime > 0) {
			paramList.add(ViewUtils.buildParam("DEBT_LIMIT_TIME",
					this.debtLimitTime, null));
		}

		paramList.add(ViewUtils.buildParam("OBJECT_ID", this.objectId,
				null));
		paramList.add(ViewUtils.buildParam("OBJECT_TYPE",
				this.objectType, null));

		paramList.add(ViewUtils.buildParam("SALE_GROUP_ID",
				saleGroupId, null));

		paramList.add(ViewUtils.buildParam("CREATE_DATE",
				this.createDate, null));
		paramList.add(ViewUtils.buildParam("CREATE_USER",
				this.createUser, null));
		
		// SHOP_ID is read from the global profile at call time; this object has no field for it.
		paramList.add(ViewUtils.buildParam("SHOP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().shopId, null));

		json.put("listParam", paramList);

		return json;
	}
	
	
}
