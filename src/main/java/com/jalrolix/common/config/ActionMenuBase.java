/*
 * Keeps a screen's header menu entries in the order given and maps a tapped action code back to
 * its position, so the fragment can highlight that entry and pass the action on.
 */
package com.jalrolix.common.config;

import android.os.Bundle;

import com.jalrolix.common.view.BaseFragment;

/**
 * The entries of a screen's header action menu (see BaseFragment.setupMenu), and the dispatch of
 * a tapped entry.
 */
public class ActionMenuBase {
	protected ActionMenuItem[] items;

	public ActionMenuBase(ActionMenuItem... items) {
		this.items = items;
	}

	public ActionMenuItem[] getItems() {
		return items;
	}

	/**
	 * When one of the entries has this action code, selects it in the fragment's menu bar and
	 * broadcasts the action, with the index that was selected before under "previousIndex". Other
	 * codes are ignored.
	 */
	public void dispatchIfPresent(BaseFragment fragment, int actionCode, int previousIndex) {
		// Only the first entry with a matching code is used, and its index is the menu bar
		// position: with codes [5, 9], action 9 selects position 1.
		for (int i = 0; i < items.length; i++) {
			if (items[i].actionCode == actionCode) {
				fragment.setMenuSelection(i);
				Bundle b = new Bundle();
				b.putInt("previousIndex", previousIndex);
				fragment.broadcastAction(actionCode, b);
				return;
			}
		}
	}
}
