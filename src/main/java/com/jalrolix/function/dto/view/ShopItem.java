/*
 * Plain serializable record of one shop with its group; groupId is a long while the shop id is a
 * string.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * A shop (distributor) an area manager covers, with its staff group.
 */
public class ShopItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String shopId;
	public String shopCode;
	public String shopName;
	public long groupId;
	public String groupName;
}
