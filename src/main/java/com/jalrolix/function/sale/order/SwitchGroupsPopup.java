/*
 * A dialog that lists ShopInfo groups through a LinkServersAdapter, highlighting the current
 * user's shop, and reports a choice to an ItemClickListener. The constructor inflates the content,
 * wires the list and close button and shows the dialog at once, so rows appear only after a later
 * setItems call. A row click sends type as the action with the chosen ShopInfo and then dismisses.
 * The close button dismisses and, if a listener is set, sends actionId with no data.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.dto.db.ShopInfo;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;

import java.util.ArrayList;

@SuppressLint({"ViewConstructor","InflateParams"})
public class SwitchGroupsPopup extends AbstractAlertDialog {
	protected ItemClickListener callback;
	private LinkServersAdapter adapter;
	private boolean hasCurrentGroup;
	private View mainView;
	private int type;
	private GlobalBaseActivity hostActivity;
	private int actionId;
	private DMSButtonWhite popupCloseButton;
	private ListView groupListView;

	public SwitchGroupsPopup(Context context, BaseFragment fragment, CharSequence title, int type, int actionId) {
		super(context, fragment, title, -3, -2);
		hostActivity = (GlobalBaseActivity) context;
		final View layout = inflateContent(R.layout.pop_up_layout_switch_groups_view);
		resetLayoutSize(layout);
		// type and actionId are assigned after setupWindow has already shown the dialog; they are
		// read only when a click arrives.
		setupWindow();
		this.type = type;
		this.actionId = actionId;
	}

	private void resetLayoutSize(View aView) {
		groupListView = (ListView) aView.findViewById(R.id.lvSwitchGroups);
		groupListView.setOnItemClickListener(groupClickListener);
		popupCloseButton = (DMSButtonWhite) aView.findViewById(R.id.btnClose);
		popupCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissal comes first, so the listener runs with the dialog already closed.
				if (callback != null) {
					dismiss();
					callback.onItemClick(actionId, view, null);
				} else
					dismiss();
			}
		});
	}

	AdapterView.OnItemClickListener groupClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// callback is called without a null check, so setListener must run before any row can
			// be clicked.
			if (adapter != null && adapter.getItems() != null) {
				ShopInfo group = (ShopInfo) adapter.getItems().get(position);
				callback.onItemClick(type, view, group);
				dismiss();
			}
		}
	};

	// Returns true as soon as any item's code equals the current user's shop code, and false when
	// the adapter or its list is null or empty.
	private boolean hasSelectedGroup() {
		boolean hasSelectedGroup = false;
		if (adapter != null && adapter.getItems() != null) {
			for (int i = 0; i < adapter.getItems().size(); i++) {
				if (adapter.getItems().get(i).code.equals(GlobalInfo.getInstance()
						.getProfile().getUserInfo().shopCode)) {
					return true;
				}
			}
		}
		return hasSelectedGroup;
	}

	public void updateSelectedState() {
		if (adapter != null && adapter.getItems() != null) {
			for (int i = 0; i < adapter.getItems().size(); i++) {
				if (adapter.getItems().get(i).code.equals(GlobalInfo.getInstance()
						.getProfile().getUserInfo().shopCode)) {
					hasCurrentGroup = true;

				} else {
					hasCurrentGroup = false;
				}
			}
		}
	}

	void setupWindow() {
		setCloseButtonVisible(false);
		setCloseTextVisible(false);
		setSaveLayoutVisible(false);
		setSaveBtnVisible(false);
		// Back presses and outside touches do not cancel the dialog; it closes through the row and
		// close-button handlers.
		setCancelable(false);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_change_password_view);
		setCanceledOnTouchOutside(false);
		show();
	}

	public void clearAdapter() {
		if (adapter != null && adapter.getItems() != null) {
			adapter.clear();
		}
	}

	public void setItems(ArrayList<ShopInfo> items) {
		// The adapter is created and bound to the list on first use; later calls only swap its
		// list, which notifies the view.
		if (adapter == null) {
			adapter = new LinkServersAdapter(hostActivity);
			groupListView.setAdapter(adapter);
		}
		adapter.setItems(items);
	}

	public View getContentView() {
		return mainView;
	}

	@Override
	public void setMainView(View mainView) {
		this.mainView = mainView;
	}

	public ItemClickListener getCallback() {
		return callback;
	}

	@Override
	public void setListener(ItemClickListener callback2) {
		this.callback = callback2;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public LinkServersAdapter getAdapter() {
		return adapter;
	}

	// Only replaces the field; the ListView stays bound to the adapter that setItems attached.
	public void setAdapter(LinkServersAdapter adapter) {
		this.adapter = adapter;
	}

}
