/*
 * Plain serializable row with public text fields, filled directly by whoever runs the
 * similar-customer check.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * A customer that looks like the one being created (same name or phone nearby), as listed in the
 * similar-customer check.
 */
public class CustomerSimilarDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	public String customerCode;
	public String customerName;
	public String address;
	public String phoneNumber;
}
