package com.jalrolix.function.control;

/**
 * 
	  * SpinnerItem.java
	  * purpose: represent object to create spinner
	  *
 */
public class SpinnerItem {
	/**
	 * name is shown in each drop-down row. content is an optional second line that is hidden when
	 * empty.
	 */
	public String name;
	public String content;
}
