/*
 * A fragment showing one screen whose button moves on to the next view. Navigation puts the
 * fragment and tab lists plus an int key into a Bundle and passes it to SaleActionHandler through
 * executeAfterRequest. Action 39 is used for the next view and 40 for the product view. When
 * isItemShown denies access, onCreate alerts and forwards at once, and onCreateView returns no
 * view.
 */
package com.jalrolix.function.sale.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.utils.StringUtils;

public class VoteDisplayPresentProductFragment extends BaseFragment {
	private static final int ACTION_ALTERNATE = 1;
	private static final int ACTION_OPEN_TABS = 2;
	public static final String TAG = VoteDisplayPresentProductFragment.class.getName();
	Button button;
	boolean isViewAllowed = false;

	public static VoteDisplayPresentProductFragment newInstance(Bundle args) {
		VoteDisplayPresentProductFragment f = new VoteDisplayPresentProductFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isViewAllowed = isItemShown("VoteDisplayPresentProductView");
		if (!isViewAllowed) {
			ViewUtils.notifyAccessDenied(activity);
			// Decrementing first cancels the +1 in openNextProductView: with selectedKey 3, the
			// key becomes 2 and the Bundle carries 3.
			selectedKey -= 1;
			openNextProductView();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater,
				(ViewGroup) inflater.inflate(R.layout.od_layout_vote_display_present_product_view, container, false),
				savedInstanceState);
		// Returning null leaves the denied fragment without a view.
		if (!isViewAllowed) {
			return null;
		} else {
			initButton(v);
			setTitleOnly(StringUtils.getString(activity, R.string.TITLE_VOTE_DISPLAY_PROGRAM_VIEW), null, null, -1);
		}
		return v;
	}

	public void initButton(View v) {
		button = (Button) v.findViewById(R.id.btnClick);
		button.setOnClickListener(this);
	}
	@Override
	public void onItemClick(int action, View v, Object data) {
		switch (action) {
			// Only ACTION_OPEN_TABS is handled; any other action is ignored.
			case ACTION_OPEN_TABS:
				openProductView();
				break;
			default:
				break;
		}
	}

	private void openProductView() {
		Bundle b = new Bundle();
		b.putSerializable("lstFragment", fragments);
		b.putSerializable("lstTab", tabs);
		// Unlike openNextProductView, this passes screenMode as the key.
		b.putInt("key", screenMode);
		executeAfterRequest(b, 40, SaleActionHandler.getInstance());
	}

	@Override
	public void onDataEvent(AppMessage res) {
		switch (res.getContext().action) {
			// Action 36 only closes the progress dialog; every other action goes to the base
			// class.
			case 36:
				activity.closeProgressDialog();
				break;
			default:
				super.onDataEvent(res);
				break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage res) {
		super.onErrorEvent(res);
	}

	public void onReload() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The button leads to the view after selectedKey.
			case R.id.btnClick:
				openNextProductView();
				break;
			default:
				break;
		}
	}

	private void openNextProductView() {
		Bundle b = new Bundle();
		b.putSerializable("lstFragment", fragments);
		b.putSerializable("lstTab", tabs);
		// selectedKey itself is left unchanged; only the Bundle carries the next index.
		b.putInt("key", selectedKey + 1);
		executeAfterRequest(b, 39, SaleActionHandler.getInstance());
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
	protected void receiveBroadcast(int action, Bundle params) {
		super.receiveBroadcast(action, params);
	}
}
