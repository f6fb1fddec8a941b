/*
 * Plain serializable record of a staff member; all fields are public and set directly, with no
 * checks or defaults.
 */
package com.jalrolix.function.dto.debit;

import java.io.Serializable;

/**
 * Who a staff member is: id, code, name, phone and shop, as the supervisor screens show him.
 */
public class StaffItemDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public int staffId;
	public String staffCode;
	public String staffName;
	public String phone;
	public int shopId;
}
