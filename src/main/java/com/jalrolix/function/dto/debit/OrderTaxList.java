/*
 * Holds a PAYMENT_DETAIL row entirely as text, linking a payment (paymentId) to a debt voucher
 * (debitVoucherId) with the amount and discount. Every field has a getter, and only the detail id
 * has a setter.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;

/**
 * A PAYMENT_DETAIL row, held as text as the DAO writes it.
 */
public class OrderTaxList extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String paymentDetailId;
	private String paymentId;
	private String debitVoucherId;
	private String paymentAmount;
	private String discount;
	private String paymentDate;
	private String saleGroupId;
	private String createUserId;
	private String updateUserId;
	private String createDate;
	private String updateDate;

	public String getPaymentDetailId() {
		return paymentDetailId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public String getDebitVoucherId() {
		return debitVoucherId;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public String getDiscount() {
		return discount;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public String getSaleGroupId() {
		return saleGroupId;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	/**
	 * Takes the id as a long and keeps its decimal text, e.g. 77 becomes "77", to match the
	 * text-only fields.
	 */
	public void setPaymentDetailId(long paymentDetailId) {
		this.paymentDetailId = String.valueOf(paymentDetailId);
	}
}
