/*
 * Lists products page by page and lets the user lock the stock. onCreateView builds the views and
 * requests page 1 through SaleActionHandler with action 198. onDataEvent merges each page into
 * resultList and refreshes the list, and onItemSelected3 asks for the next page while fewer items
 * are held than the reported count. The search button opens a confirm dialog; agreeing sends
 * action 199, and its reply or error stores the sent lock state in the shared GlobalInfo view
 * config. updateHeader reads that config to hide the button and show the last lock date, and
 * broadcast 9 reloads from page 1.
 */
package com.jalrolix.function.sale.stocklock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.TransactionProcessManager;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.dto.view.DialogState;
import com.jalrolix.function.dto.view.ResultList;
import com.jalrolix.function.sale.product.ProductListAdapter;
import com.jalrolix.lib.net.http.HttpRequest;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class StockLockFragment extends BaseFragment implements
		PageSelectListener {
	public static final String TAG = StockLockFragment.class.getName();
	/**
	 * Dialog action codes passed to showConfirmDialog and read back in onItemClick; only
	 * ACTION_AGREE starts a lock.
	 */
	public static final int ACTION_AGREE = 3;
	public static final int ACTION_DENY = 4;
	// giao dien view
	private TextView lastDateView;
	private DMSButtonWhite searchButton;
	private ListView productList;
	private LinearLayout noResultLayout;

	// du lieu
	private ResultList resultList;
	private ProductListAdapter adapter;
	/**
	 * Last page requested; -1 until the first load, then set by loadProducts and advanced by
	 * onItemSelected3.
	 */
	private int currentPage = -1;
	/**
	 * True while a next-page request is pending, so repeated callbacks do not request the same
	 * page twice; the page's response or error clears it.
	 */
	private boolean loadingMore;
	/**
	 * Set by broadcast 9 so the next page-1 response replaces the held items instead of being
	 * appended to them.
	 */
	private boolean refreshRequested;

	/**
	 * khoi tao fragment
	 */
	public static StockLockFragment newInstance(Bundle bundle) {
		StockLockFragment f = new StockLockFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.lock_layout_product_list_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		// The old adapter is dropped so updateList builds a new one attached to the newly inflated
		// ListView.
		if (adapter != null) {
			adapter.items.clear();
			adapter = null;
		}
		initViews(view, inflater);
		setTitle(R.string.TITLE_STOCK_LOCK);
		loadProducts(1, 1);
		return view;
	}

	/**
	 * Khoi tao giao dien
	 */
	public void initViews(View v, LayoutInflater inflater) {
		lastDateView = (TextView) v.findViewById(R.id.tvLastDateStockLock);
		searchButton = (DMSButtonWhite) v.findViewById(R.id.ibtSearch);
		searchButton.setOnClickListener(this);
		productList = (ListView) v.findViewById(R.id.listProduct);
		setListView(productList);
		noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);
		noResultLayout.setVisibility(View.GONE);
		// In mock mode a column header is added whose price label ends with the currency in
		// brackets; its stock column is hidden when the stock total setting is 0.
		if (AppConfig.isMockEnabled()) {
			View headerView = inflater.inflate(
					R.layout.pro_layout_product_list_header, null);
			((TextView) headerView.findViewById(R.id.tvPrice))
					.setText(StringUtils.getString(activity,
							R.string.TEXT_COLUM_PRICE)
							+ "("
							+ GlobalInfo.getInstance().getCurrency() + ")");
			((LinearLayout) v.findViewById(R.id.llHeader)).addView(headerView);
			if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
				headerView.findViewById(R.id.tvStock).setVisibility(View.GONE);
			}
		}
		// The dragger image is optional in the layout; when it is present, a click broadcasts
		// action 135 with an empty bundle.
		View dragger = v.findViewById(R.id.imgDragger);
		if (dragger != null) {
			dragger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					broadcastAction(135, new Bundle());
				}
			});
		}
	}

	public void updateList() {
		// The adapter is created once over resultList.items, so pages added to that list later
		// appear after notifyDataSetChanged; resultList must be set before this runs.
		if (adapter == null) {
			adapter = new ProductListAdapter(activity, resultList.items, this);
			productList.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		updateHeader();
	}

	/**
	 * Sends action 198 with the page, the GET_TOTAL_PAGE flag (1 for first loads, 0 for next
	 * pages) and the user's staff, shop and group ids; the progress dialog shown here is closed by
	 * onDataEvent.
	 */
	public void loadProducts(int page, int getTotalPage) {
		this.currentPage = page;
		activity.showProgressDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putInt("GET_TOTAL_PAGE", getTotalPage);
		bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance()
				.getProfile().getUserInfo().staffId));
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		bundle.putString("GROUP_ID",
				GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
		executeRequest(bundle,
				198,
				SaleActionHandler.getInstance());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == searchButton) {
			// The lock is offered only when the view config allows it and the network is up;
			// otherwise a message names the failed condition.
			if (GlobalInfo.getInstance().getCfView().allowStockLock) {
				// hien thi dialog xac nhan dong y khoa du lieu
				if (ViewUtils.isNetworkAvailable()) {
					ViewUtils
							.showConfirmDialog(this,
									activity,
									StringUtils
											.getString(getActivity(),
													R.string.TEXT_CONFIRM_ACTION_STOCK_LOCK),
									StringUtils.getString(getActivity(),
											R.string.TEXT_AGREE), ACTION_AGREE,
									StringUtils.getString(getActivity(),
											R.string.TEXT_DENY), ACTION_DENY,
									null);
				} else {
					activity.showMessage(StringUtils.getString(
							getActivity(), R.string.TEXT_NETWORK_DISABLE));
				}
			} else {
				activity.showMessage(StringUtils
						.getString(activity,
								R.string.TEXT_NOT_ALLOW_STOCK_LOCK));
			}
		}
	}

	@Override
	public void onDataEvent(AppMessage data) {
		switch (data.getContext().action) {
		case 198:
		{
			ResultList result = (ResultList) data.getData();
			// The first response becomes resultList itself and later ones are appended. After a
			// refresh the held items are cleared first, and the total is taken from the response
			// only when positive, so a count of 0 keeps the old total.
			if (this.resultList == null) {
				this.resultList = result;
			} else {
				if (refreshRequested) {
					resultList.items.clear();
					if (result.count > 0) {
						resultList.count = result.count;
					}
					refreshRequested = false;
				}
				this.resultList.items.addAll(result.items);
			}
			if (resultList.items != null) {
				updateList();
				if (resultList.items.size() > 0) {
					noResultLayout.setVisibility(View.GONE);
					productList.setVisibility(View.VISIBLE);
				} else {
					noResultLayout.setVisibility(View.VISIBLE);
					productList.setVisibility(View.GONE);
				}
			}
			loadingMore = false;
			activity.closeProgressDialog();
		}
			break;
		case 199:// request lock stock
		{
			// kiem tra ket qua request
			if (!(data.getData() instanceof HttpRequest)) {
				// Reached only when the reply data is not an HttpRequest. The lock state from the
				// request tag becomes the global view config, marked confirmed and locked, and its
				// lock date is converted from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm:ss for the
				// header.
				DialogState state = (DialogState) data.getContext().requestTag;
				if (state != null) {
					GlobalInfo.getInstance().setCfView(state);
					GlobalInfo.getInstance().getCfView().lockConfirmed = true;
					GlobalInfo.getInstance().getCfView().stockLocked = true;
					GlobalInfo.getInstance().getCfView().lastLockDate = com.jalrolix.function.util.DateUtils
							.convertDateFormat(state.lockDate, "yyyy-MM-dd HH:mm:ss",
									"dd/MM/yyyy HH:mm:ss");
					updateHeader();
				}
				activity.closeProgressDialog();
			}
		}
			break;
		default:
			super.onDataEvent(data);
			break;
		}
	}

	private void updateHeader() {
		// The lock button shows only while the stock is not locked; the date text is refreshed
		// from the config in both cases.
		if (!GlobalInfo.getInstance().getCfView().stockLocked) {
			searchButton.setVisibility(View.VISIBLE);
		} else {
			searchButton.setVisibility(View.GONE);
		}
		lastDateView.setText(GlobalInfo.getInstance().getCfView().lastLockDate);
	}

	@Override
	public void onErrorEvent(AppMessage data) {
		switch (data.getContext().action) {
		case 199:// request lock stock
		{
			// An error on the lock request stores the sent state just as a reply does, so the
			// header also shows the stock as locked.
			DialogState state = (DialogState) data.getContext().requestTag;
			if (state != null) {
				GlobalInfo.getInstance().setCfView(state);
				GlobalInfo.getInstance().getCfView().lockConfirmed = true;
				GlobalInfo.getInstance().getCfView().stockLocked = true;
				GlobalInfo.getInstance().getCfView().lastLockDate = com.jalrolix.function.util.DateUtils
						.convertDateFormat(state.lockDate, "yyyy-MM-dd HH:mm:ss",
								"dd/MM/yyyy HH:mm:ss");
				updateHeader();
			}
			activity.closeProgressDialog();
		}
			break;
		case 198:
			// A failed page is cleared like a response, so onLoadMore can ask for it again.
			loadingMore = false;
			super.onErrorEvent(data);
			break;
		default:
			super.onErrorEvent(data);
			break;
		}
	}

	@Override
	public void onItemSelected3(View view, Object object) {
		// Example: count 45, 20 items held and currentPage 1 request page 2 without the total
		// flag. Nothing is sent while a request is pending or once all items are held.
		if (resultList != null && resultList.items.size() < resultList.count) {
			if (!loadingMore) {
				currentPage += 1;
				loadingMore = true;
				loadProducts(currentPage, 0);
			}
		}
	}

	@Override
	public void onItemSelected2(int action, View row, Object object1) {
		switch (action) {
		case 127:
			// Passes the selected product on as strings under INTENT_PRODUCT_* keys, with numbers
			// converted by concatenation and the unit joined as uom1/uom2 (box and can give
			// box/can), then runs action 126.
			ProductDto proDto = (ProductDto) object1;
			Bundle bundleProduct = new Bundle();
			bundleProduct.putString("INTENT_PRODUCT_ID", ""
					+ proDto.productId);
			bundleProduct.putString("INTENT_PRODUCT_CODE", ""
					+ proDto.productCode);
			bundleProduct.putString("INTENT_PRODUCT_NAME",
					proDto.productName);
			bundleProduct.putString("INTENT_PRODUCT_ROW",
					proDto.categoryCode);
			bundleProduct.putString("INTENT_PRODUCT_UNIT",
					proDto.uom1 + "/" + proDto.uom2);
			bundleProduct.putString("INTENT_PRODUCT_PRICE1", ""
					+ proDto.packagePrice);
			bundleProduct.putString("INTENT_PRODUCT_PRICE2", ""
					+ proDto.price);
			bundleProduct.putString(
					"INTENT_PRODUCT_SPECIFICATIONS",
					"" + proDto.convfact);
			bundleProduct.putString("INTENT_PRODUCT_INVENTORY",
					proDto.stock);

			executeAfterRequest(bundleProduct,
					126,
					SaleActionHandler.getInstance());
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(int action, View view, Object data) {
		switch (action) {
		case ACTION_AGREE:
			requestStockLock();
			break;
		default:
			break;
		}
		// The base class handles every action after the lock check, ACTION_DENY included.
		super.onItemClick(action, view, data);
	}

	/**
	 * gui yeu cau khoa kho
	 */
	private void requestStockLock() {
		activity.showProgressDialog(com.jalrolix.function.util.DateUtils.getString(R.string.loading),
				false);
		TransactionProcessManager.getInstance().switchMode(4);
		Bundle bundle = new Bundle();
		// dto input
		DialogState state = new DialogState();
		// Shop and staff ids are parsed with Integer.valueOf, so a non-numeric id throws
		// NumberFormatException. The state travels under STOCKLOCK_DTO with action 199, and the
		// 199 handlers read a DialogState back from the request tag.
		state.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);// shopId
		state.staffId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId); // staffId
		state.lockType = 2;
		state.lockStatus = 1;
		state.approveStatus = 0;
		state.activeStatus = 1;
		state.userName = GlobalInfo.getInstance().getProfile().getUserInfo().userName;// userName
		state.lockDate = DateUtils.getCurrentDateTime();
		bundle.putSerializable("STOCKLOCK_DTO", state);
		executeRequest(bundle, 199,
				SaleActionHandler.getInstance());
	}

	@Override
	protected void receiveBroadcast(int action, Bundle data) {
		switch (action) {
		case 9:
			// Reloads only while visible; the refresh flag makes the page-1 reply replace the held
			// items.
			if (isVisible()) {
				refreshRequested = true;
				loadProducts(1, 1);
			}
			break;
		default:
			super.receiveBroadcast(action, data);
			break;
		}
	}
}
