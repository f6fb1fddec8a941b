/*
 * Plain serializable holder of one filter choice with public fields and no logic. Until filled,
 * the strings are null and type is 0.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * One choice of a filter spinner: the id or code of the object, its name and the value sent with
 * the search. type tells what kind of entry it is (2 = a staff entry that fixes the staff).
 */
public class SelectItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String code;
	public String name;
	public String value;
	public int type;
}
