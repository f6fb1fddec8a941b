package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * Mutable product row; all text fields start empty rather than null.
 */
public class ProductInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String code = "";
	
	public String name = "";
	
	public String unit = "";
	
	public String type = "";
	
	public double price = 0;
	
	public double amount = 0;
	
	public String note = "";
		
	public String remark = "";
	
	public String status = "";
	
	public String reason = "";
	
	public String extra = "";
	
	/** For a photo: the staff who took it. */
	public String staffCode = "";
	
	public String staffName = "";
	
	@Override
	public boolean equals(Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		
		ProductInfo that = (ProductInfo) o;
		// Compares code by content, so equal text in two different String
		// objects is equal.
		return code == null ? that.code == null : code.equals(that.code);

	}

	@Override
	public int hashCode() {
		// A constant hash keeps equal objects in the same bucket, but every instance collides in
		// hash-based collections.
		return 0;
	}

}
