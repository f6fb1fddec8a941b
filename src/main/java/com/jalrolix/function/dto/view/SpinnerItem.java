/*
 * Plain serializable spinner entry with two public fields and setters.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * An entry of the multi-choice spinners: the id (a code) that the selection returns and the name
 * shown.
 */
public class SpinnerItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;

	/**
	 * Writes the code into id, since there is no separate code field.
	 */
	public void setCode(String code) {
		this.id = code;
	}

	public void setName(String name) {
		this.name = name;
	}
}
