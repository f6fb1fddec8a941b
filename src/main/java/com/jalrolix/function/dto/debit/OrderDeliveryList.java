/*
 * Holds a PAYMENT row entirely as text, read through getters. The only setter takes the payment id
 * as a long and stores its decimal text, e.g. 1024 becomes "1024". Every other field has only a
 * getter here.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;

/**
 * A PAYMENT row, held as text as the DAO writes it.
 */
public class OrderDeliveryList extends BaseDto {
	private static final long serialVersionUID = 1L;

	private String paymentId;
	private String paymentNumber;
	private String totalPaymentAmount;
	private String totalDiscount;
	private String note;
	private String objectType;
	private String paymentType;
	private String paymentDate;
	private String paymentMethod;
	private String isAuto;
	private String createUser;
	private String updateUser;
	private String createDate;
	private String updateDate;
	private String saleGroupId;

	public String getPaymentId() {
		return paymentId;
	}

	public String getPaymentNumber() {
		return paymentNumber;
	}

	public String getTotalPaymentAmount() {
		return totalPaymentAmount;
	}

	public String getTotalDiscount() {
		return totalDiscount;
	}

	public String getNote() {
		return note;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public String getIsAuto() {
		return isAuto;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getSaleGroupId() {
		return saleGroupId;
	}

	/**
	 * The id is kept as text like every other field of the row, so it is converted here and
	 * replaces any earlier value.
	 */
	public void setPaymentId(long paymentId) {
		this.paymentId = String.valueOf(paymentId);
	}
}
