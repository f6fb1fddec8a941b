/*
 * Shows the supervisor's sales route table and reloads it on demand. onCreateView inflates the
 * layout, sets up the list and asks SupervisorActionHandler for action 223 with the user's
 * staffId, showing a progress dialog. When onDataEvent receives 223 it stores the RouteTotalDto,
 * and refreshList rebuilds the totals row and refills groupItems, the list the SalesRouteAdapter
 * shows. A tap on a group cell returns through onItemClick and sends action 225 with that group's
 * details, and broadcast 9 repeats the load while the fragment is visible.
 */
package com.jalrolix.function.map2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.view.RouteTotalDto;

import java.util.ArrayList;
import java.util.List;

public class SalesRouteFragment extends BaseFragment implements PageSelectListener, ItemClickListener {

	public static final String TAG = SalesRouteFragment.class.getName();

	/**
	 * Handed to the adapter and returned as eventType when a group cell is tapped.
	 */
	public static final int ACTION_SELECT_GROUP = 1;

	LinearLayout noResultView;
	/**
	 * Route data response
	 */
	private RouteTotalDto routeResponse;

	/**
	 * The adapter holds this same list, so it is refilled in place rather than replaced.
	 */
	private ArrayList<RouteTotalDto.RouteStaffItem> groupItems;
	private SalesRouteAdapter adapter;
	private ListView routeListView;
	private SalesRouteTotalRow totalRow;
	View rootView;

	public static SalesRouteFragment newInstance() {
		SalesRouteFragment fragment = new SalesRouteFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_route_sale_asm_view,
				container, false);
		// The inflated layout goes to the base class as its container, and whatever that returns
		// becomes the fragment's root view.
		v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
		setTitle(R.string.TITLE_HEADER_MONITORING_SALES_ROUTE_VIEW);
		// rootView must be set before initViews, because addHeader looks up llHeader through it.
		rootView = v;
		initViews(inflater, v);
		requestRouteData();
		return v;
	}

	public void initViews(LayoutInflater inflater, View v) {
		groupItems = new ArrayList<RouteTotalDto.RouteStaffItem>();
		routeListView = (ListView) v.findViewById(R.id.lstList);
		addHeader(inflater);
		noResultView = (LinearLayout) v.findViewById(R.id.llNoResult);
	}

	/**
	 * Request ds sale route
	 */
	private void requestRouteData() {
		// The dialog opened here is closed in onDataEvent once action 223 returns.
		activity.showProgressDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("staffOwnerId", GlobalInfo.getInstance().getProfile()
				.getUserInfo().staffId);
		// Action code 223 here must match the case in onDataEvent that reads the response.
		executeRequest(bundle, 223,
				SupervisorActionHandler.getInstance());
	}

	@Override
	public void onItemClick(int eventType, View control, Object data) {
		switch (eventType) {
		case ACTION_SELECT_GROUP: {
			RouteTotalDto.RouteStaffItem item = (RouteTotalDto.RouteStaffItem) data;
			Bundle bundle = new Bundle();
			bundle.putString("intentNameGroup", item.getGroupName());
			bundle.putInt("staffId", Integer.valueOf(item.getStaffId()));
			bundle.putString("GROUP_ID", String.valueOf(item.getGroupId()));
			// No case in onDataEvent handles action 225, so any reply to it falls through to the
			// base class.
			executeAfterRequest(bundle, 225,
					SupervisorActionHandler.getInstance());
			break;
		}
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
		case 223:
			// refreshList reads routeResponse.getItems() and the totals, so this response is
			// expected to be non-null.
			routeResponse = (RouteTotalDto) msg.getData();
			refreshList();
			activity.closeProgressDialog();
			break;
		default:
			super.onDataEvent(msg);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		if (groupItems != null) {
			groupItems.clear();
		}
		// Dropping the adapter makes the next refreshList create a fresh one for the newly created
		// ListView.
		adapter = null;
		super.onDestroyView();
	}

	private void updateTotalRow() {
		if (AppConfig.isMockEnabled()) {
			// Removes the previous totals row from where the current mode put it (footer in mock
			// mode, header otherwise) before adding a new one, so repeated refreshes leave exactly
			// one.
			routeListView.removeFooterView(totalRow);
		} else {
			routeListView.removeHeaderView(totalRow);
		}
		totalRow = new SalesRouteTotalRow(activity);
		totalRow.bindTotals(routeResponse);
		if (AppConfig.isMockEnabled()) {
			routeListView.addFooterView(totalRow);
		} else {
			routeListView.addHeaderView(totalRow);
		}
	}

	/**
	 * Marks the first row, and any row whose supervisor code differs from the row before, e.g. A,
	 * A, B, A gives true, false, true, true. Rows must be ordered by supervisor.
	 * A null or empty list is returned unchanged.
	 */
	public List<RouteTotalDto.RouteStaffItem> markGroupFirstRows(List<RouteTotalDto.RouteStaffItem> in) {

		// TextUtils.equals treats two nulls as equal, so neighbouring rows with no supervisor code
		// form one group.
		if (in != null && in.size() > 0) {
			String gName = in.get(0).getSupervisorCode();
			in.get(0).setGroupFirst(true);
			for (int i = 1; i < in.size(); i++) {
				if (TextUtils.equals(in.get(i).getSupervisorCode(), gName)) {
					in.get(i).setGroupFirst(false);
				} else {
					in.get(i).setGroupFirst(true);
					gName = in.get(i).getSupervisorCode();
				}
			}
		}

		return in;
	}

	/**
	 * Only the non-mock path marks group-first rows, since bindRow reads that flag only outside
	 * mock mode.
	 */
	private void refreshList() {
		updateTotalRow();
		List<RouteTotalDto.RouteStaffItem> list;
		if (AppConfig.isMockEnabled()) {
			list = routeResponse.getItems();
		} else {
			list = markGroupFirstRows(routeResponse.getItems());
		}
		// The adapter is built once per view; on every refresh, including the first, the clear and
		// addAll below load the list and notify the adapter.
		if (adapter == null) {
			groupItems = new ArrayList<RouteTotalDto.RouteStaffItem>(list);
			adapter = new SalesRouteAdapter(
					activity,
					ACTION_SELECT_GROUP,
					groupItems, this);
			routeListView.setAdapter(adapter);
		}
		groupItems.clear();
		groupItems.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void receiveBroadcast(int actionId, Bundle bundle) {
		switch (actionId) {
		case 9: {
			// A reload broadcast is ignored while the fragment is not visible.
			if (!isVisible()) {
				return;
			}
			requestRouteData();
			break;
		}
		default:
			super.receiveBroadcast(actionId, bundle);
			break;
		}
	}

	private void addHeader(LayoutInflater inflater) {
		// The separate column header is inflated into llHeader only in mock mode.
		if (AppConfig.isMockEnabled()) {
			View view = inflater.inflate(R.layout.layout_route_sale_asm_header, null);
			LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.llHeader);
			llHeader.addView(view);
		}
	}

	@Override
	public void onItemSelected3(View view, Object data) {
	}

	@Override
	public void onItemSelected2(int eventType, View view, Object data) {
	}

}
