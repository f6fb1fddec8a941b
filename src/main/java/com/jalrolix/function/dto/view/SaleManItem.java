/*
 * Plain holder of four display strings (subtitle, caption, code and label) on top of BaseDto.
 * Nothing here reads a cursor, so callers fill it through the setters, and every field is null
 * until then.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.common.dto.db.BaseDto;

import java.io.Serializable;

public class SaleManItem extends BaseDto implements Serializable{
	
	private static final long serialVersionUID = -1014029557003316234L;
	private String subtitle;
	private String caption;
	
	private String code;
	private String label;

	// Get and set method  
	
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

}
