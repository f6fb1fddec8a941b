/*
 * Supplies a table's rows by position, and how many of them are headers.
 */
package com.jalrolix.common.listener;

/**
 * Rows of a table: how many, how many of them make the header, and each row's item.
 */
public interface ListDataSource {
	int getCount();

	int getHeaderCount();

	Object getItem(int position);
}
