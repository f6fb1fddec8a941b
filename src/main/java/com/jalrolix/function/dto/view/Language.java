/*
 * An immutable value for a language choice, with its three fields fixed at construction.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * A language the app can show: its locale code, name and flag icon.
 */
public class Language implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String code;
	private final CharSequence name;
	/**
	 * An Android drawable resource id for the flag.
	 */
	private final int iconResource;

	public Language(String code, CharSequence name, int iconResource) {
		this.code = code;
		this.name = name;
		this.iconResource = iconResource;
	}

	public String getCode() {
		return code;
	}

	public CharSequence getName() {
		return name;
	}

	public int getIconResource() {
		return iconResource;
	}
}
