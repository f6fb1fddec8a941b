/*
 * Holds ProductDto items with a separate count; addItem does not change count, so callers set it
 * themselves.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.ProductDto;

import java.util.ArrayList;

public class ResultList {

	public int count = 0;
	public ArrayList<ProductDto> items = new ArrayList<ProductDto>();

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void addItem(ProductDto x) {
		items.add(x);
	}
}
