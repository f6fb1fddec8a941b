package com.jalrolix.common.menu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named tab or fragment list; name and reference start as empty strings until the XML sets them.
 */
public class ListSection implements Serializable{
	
	/** Default Serial version UID. */
	private static final long serialVersionUID = 1L;
	
	private String name = "";
	private String reference = "";
	private ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		// A missing attribute in the XML sets this to null.
		this.name = name;
	}
	/**
	 * @return the reference
	 */
	public String getReference() {
		return reference;
	}
	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}
	/**
	 * @return the items
	 */
	public ArrayList<MenuItem2> getItems() {
		// The live list is returned, and the parser adds items through it.
		return items;
	}
	/**
	 * @param items the items to set
	 */
	public void setItems(ArrayList<MenuItem2> items) {
		this.items = items;
	}
	
	
}
