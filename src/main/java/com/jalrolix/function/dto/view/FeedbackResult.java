/*
 * Plain serializable page holder. items starts empty, and totalItem is set by the loader, not
 * counted from items.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of problems (FeedbackDto) and the number of problems in all pages.
 */
public class FeedbackResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<FeedbackDto> items = new ArrayList<FeedbackDto>();
	public int totalItem;
}
