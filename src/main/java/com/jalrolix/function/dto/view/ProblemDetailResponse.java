/*
 * Holds the data for one problem's detail screen, or, for the customer report, its feedbacks and
 * stocks. Each list starts empty so the screens can iterate without null checks.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.debit.MediaItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The detail of one problem: its replies and evaluations (FEEDBACK_DETAIL rows, oldest first) and
 * the photos attached to it. The customer report fills feedbacks and stocks instead.
 */
public class ProblemDetailResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<FeedbackDetailDto> evaluations = new ArrayList<FeedbackDetailDto>();
	public ArrayList<MediaItem> attachments = new ArrayList<MediaItem>();
	public ArrayList<FeedbackDto> feedbacks = new ArrayList<FeedbackDto>();
	/**
	 * The element type is a wildcard, so callers must cast what they read, and the field can only
	 * be given a new list, not added to.
	 */
	public ArrayList<?> stocks = new ArrayList<Object>();
}
