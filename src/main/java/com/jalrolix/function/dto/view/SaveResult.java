/*
 * Holds one flag, success, with no behaviour; it stays false until set.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * Whether a local save went through.
 */
public class SaveResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean success;
}
