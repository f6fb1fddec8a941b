/*
 * Plain serializable pair with no behaviour: the stored value and the text a screen shows for it.
 */
package com.jalrolix.function.dto.debit;

import java.io.Serializable;

/**
 * One attendance setting of the shop (an AP_PARAM row): its value and the text shown for it.
 */
public class AttendanceParamDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public String value;
	public String displayValue;
}
