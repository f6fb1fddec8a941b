/*
 * A code and display name pair, filled by CategoryDao from PRODUCT_INFO rows.
 */
package com.jalrolix.common.dto.db;

/**
 * A lookup item (category) row, found by its code through CategoryDao.
 */
public class DbItem extends BaseDto {
	private static final long serialVersionUID = 1L;

	public String code;
	public String name;
}
