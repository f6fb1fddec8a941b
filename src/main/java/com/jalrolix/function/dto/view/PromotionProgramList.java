/*
 * Holds one page of promotion programmes and the total match count.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of promotion programmes and how many match the search.
 */
public class PromotionProgramList implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<PromotionProgram> items = new ArrayList<PromotionProgram>();
	private int total;

	/**
	 * Returns the held list itself; callers fill it in place.
	 */
	public ArrayList<PromotionProgram> getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
