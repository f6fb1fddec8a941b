/*
 * Holds three counters, two ProductItem lists and two single ProductItem values behind getters and
 * setters. Every field starts at 0 or a new empty object, so each getter returns non-null until a
 * setter is given null.
 */
package com.jalrolix.function.dto.view;

import java.util.ArrayList;
import java.util.List;

public class StockSummary {

	private int count1 = 0;
	private int count2 = 0;
	private int count3 = 0;
	
	private List<ProductItem> listA = new ArrayList<ProductItem>();
	private List<ProductItem> listB = new ArrayList<ProductItem>();
	
	private ProductItem itemA = new ProductItem();
	private ProductItem itemB = new ProductItem();
	
	public int getCount1() {
		return count1;
	}
	
	public void setCount1(int count1) {
		this.count1 = count1;
	}
	
	public int getCount2() {
		return count2;
	}
	
	public void setCount2(int count2) {
		this.count2 = count2;
	}
	
	public int getCount3() {
		return count3;
	}
	
	public void setCount3(int count3) {
		this.count3 = count3;
	}
	
	public List<ProductItem> getListA() {
		return listA;
	}
	
	/**
	 * Stores the given list itself, not a copy. getListA likewise returns the stored list, so
	 * changes made through it are seen by this object.
	 */
	public void setListA(List<ProductItem> listA) {
		this.listA = listA;
	}
	
	public ProductItem getItemA() {
		return itemA;
	}
	
	public void setItemA(ProductItem itemA) {
		this.itemA = itemA;
	}
	
	public List<ProductItem> getListB() {
		return listB;
	}
	
	public void setListB(List<ProductItem> listB) {
		this.listB = listB;
	}
	
	public ProductItem getItemB() {
		return itemB;
	}
	
	public void setItemB(ProductItem itemB) {
		this.itemB = itemB;
	}
	
}
