/*
 * Turns one payment on a debt voucher into an update that raises TOTAL_PAID and TOTAL_DISCOUNT and
 * lowers REMAIN_DEBT by the sum of both, stamped with the current user and time.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;

/**
 * A payment collected on one debt voucher (DEBIT_VOUCHER): the amount paid and the discount given.
 */
public class DebitRecord extends BaseDto {
	private static final long serialVersionUID = 1L;

	public long debitVoucherId;
	public double paidAmount;
	public double discount;

	/**
	 * The voucher's TOTAL_PAID, TOTAL_DISCOUNT and REMAIN_DEBT moved by this payment, or null when
	 * nothing was paid.
	 */
	public JsonMap buildJson() {
		if (paidAmount == 0 && discount == 0) {
			return null;
		}
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "DEBIT_VOUCHER");
		JsonList params = new JsonList();
		// Each value is sent as operator text marked SpecialValue.OPERATION rather than as a plain
		// value; with paidAmount 100 and discount 20 the three columns get "*+100.0", "*+20.0" and
		// "*-120.0".
		params.add(ViewUtils.buildParam("TOTAL_PAID", "*+" + paidAmount, SpecialValue.OPERATION.toString()));
		params.add(ViewUtils.buildParam("TOTAL_DISCOUNT", "*+" + discount, SpecialValue.OPERATION.toString()));
		params.add(ViewUtils.buildParam("REMAIN_DEBT", "*-" + (paidAmount + discount), SpecialValue.OPERATION.toString()));
		// UPDATE_USER comes from the global profile, so that profile needs to be loaded.
		params.add(ViewUtils.buildParam("UPDATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName, null));
		params.add(ViewUtils.buildParam("UPDATE_DATE", DateUtils.getCurrentDateTime(), null));
		json.put("listParam", params);
		JsonList where = new JsonList();
		where.add(ViewUtils.buildKeyParam("DEBIT_VOUCHER_ID", debitVoucherId, null));
		json.put("listWhereParam", where);
		return json;
	}
}
