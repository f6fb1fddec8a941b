/*
 * Mutable selection holder: an enabled flag, one selected id and a list of selected ids.
 */
package com.jalrolix.function.dto.view;

import java.util.ArrayList;

public class SelectionState {
	public boolean enabled = false;
    public long selectedId;
    public ArrayList<Long> selectedIds = new ArrayList<Long>();
}
