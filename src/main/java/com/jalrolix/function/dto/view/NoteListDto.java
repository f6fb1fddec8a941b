/*
 * Holds one page of notes for the list screen, together with paging and filter data.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of problems / notes to follow, the number of them in all pages and, on the first page,
 * the choices of the screen's filters.
 */
public class NoteListDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<FeedbackDto> items = new ArrayList<FeedbackDto>();
	public int totalCount;
	/**
	 * Stays null unless a caller sets it, so pages after the first carry no filter choices.
	 */
	public SupervisorData filterData;

	/**
	 * Writes totalCount; no separate totalSize field exists.
	 */
	public void setTotalSize(int totalSize) {
		this.totalCount = totalSize;
	}
}
