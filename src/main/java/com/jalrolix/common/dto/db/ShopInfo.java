/*
 * Plain serializable holder of one shop-and-group entry, filled field by field by StaffInfo from
 * the login reply's groupList.
 */
package com.jalrolix.common.dto.db;

import java.io.Serializable;

/**
 * A shop (distributor) and the staff group the user works in there: one entry of the login's
 * groupList, the teams the user can switch between.
 */
public class ShopInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String shopId;
	public String code;
	public String shopName;
	public String groupId;
	public String name;
	public int shopMode;
}
