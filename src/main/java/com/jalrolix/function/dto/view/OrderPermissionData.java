/*
 * Collects the sync-log records and the count of returned orders that the order screens warn
 * about.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.common.dto.db.SyncRecord;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the app warns about: the upload state of the sale orders in the sync log (objectId = order
 * id, statusValue = log state) and the number of orders the back office sent back.
 */
public class OrderPermissionData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<SyncRecord> recordSummary = new ArrayList<SyncRecord>();
	/**
	 * A count only; the returned orders themselves are not held here.
	 */
	public int staffOrders;
}
