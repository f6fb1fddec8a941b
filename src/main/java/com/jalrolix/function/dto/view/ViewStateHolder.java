/*
 * Serializable bag of session flags and id lists with no logic. Every list starts empty and every
 * flag false, so a new holder has nothing to show. The viewed and synced lists sit beside the id
 * lists they track, so a reader can set, for example, returnOrderIds against viewedReturnOrderIds.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Notification state of the session: returned orders and problems to show, what was already
 * viewed, the ids synced in the background and the warning flags of the header.
 */
public class ViewStateHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean hasNewNotification;
	public boolean playAnimation;
	public boolean hasOrderRights;
	public boolean isDataReady;
	public ArrayList<String> returnOrderIds = new ArrayList<String>();
	public ArrayList<String> viewedReturnOrderIds = new ArrayList<String>();
	public ArrayList<String> notifyProblemIds = new ArrayList<String>();
	public ArrayList<String> viewedNotifyProblemIds = new ArrayList<String>();
	public ArrayList<String> orderIds = new ArrayList<String>();
	public ArrayList<String> syncedOrderIds = new ArrayList<String>();
	public ArrayList<String> syncedFeedbackIds = new ArrayList<String>();
	public ArrayList<String> warningItems = new ArrayList<String>();
	public ArrayList<String> orderWarningItems = new ArrayList<String>();
}
