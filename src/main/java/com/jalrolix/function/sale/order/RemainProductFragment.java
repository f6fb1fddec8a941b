/*
 * Fragment for the remain-product screen: it inflates its layout, lets BaseFragment wrap it, sets
 * the title, and moves to the next tab when its button is clicked. Data events with action 36 only
 * close the progress dialog, and all others go to BaseFragment.
 */
package com.jalrolix.function.sale.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.utils.StringUtils;

public class RemainProductFragment extends BaseFragment {
	public static final String CLASS_NAME = RemainProductFragment.class
			.getName();
	Button actionButton;

	/**
	 * Creates the fragment with b attached as its arguments.
	 */
	public static RemainProductFragment newInstance(Bundle b) {
		RemainProductFragment toReturn = new RemainProductFragment();
		toReturn.setArguments(b);
		return toReturn;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.od_layout_remain_product_view, container, false);
		// The inflated layout is passed to BaseFragment as the container, and the view
		// BaseFragment returns is the one initialized and shown.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		initViews(view);
		setTitleOnly(StringUtils.getString(activity, R.string.TITLE_REMAIN_PRODUCT_VIEW), null, null,
				-1);
		return view;
	}

	public void initViews(View rootView) {
	}

	@Override
	public void onItemClick(int eventAction, View v, Object data) {

	}

	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
		case 36:
			activity.closeProgressDialog();
			break;
		default:
			super.onDataEvent(msg);

		}
	}

	@Override
	public void onErrorEvent(AppMessage msg) {
		super.onErrorEvent(msg);
	}

	public void setup() {

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the button with id btnClick moves on; clicks on any other view are ignored.
		case R.id.btnClick:
			openNextTab();
			break;
		default:
			break;
		}
	}

	public void openNextTab() {
		Bundle b = new Bundle();
		// Sends the fragment list, the tab list and the next key, selectedKey + 1 (e.g. 2 becomes
		// 3), to SaleActionHandler as a request with action 39.
		b.putSerializable("lstFragment", this.fragments);
		b.putSerializable("lstTab", this.tabs);
		b.putInt("key", this.selectedKey + 1);
		this.executeAfterRequest(b, 39,
				SaleActionHandler.getInstance());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void receiveBroadcast(int eventAction, Bundle b) {
		super.receiveBroadcast(eventAction, b);

	}

}
