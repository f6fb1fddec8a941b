/*
 * Shows the product list for the current user's shop, loaded page by page through
 * SaleActionHandler with action 123 and filtered by an optional search text. loadProducts sends
 * the request, and the reply arrives in onDataEvent. That method adopts the reply as result,
 * appends it to result, or, when searchRequested is set, replaces the held rows, and then binds
 * ProductListAdapter over result.items. The adapter calls onItemSelected3 when its last row is
 * drawn, which fetches the next page guarded by loadingMore, and calls onItemSelected2 when a
 * product is tapped, which forwards that product's fields with action 126. Search, pull-to-refresh
 * and broadcast 9 all set searchRequested before reloading page 1.
 */
package com.jalrolix.function.sale.product;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.utils.AppUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.dto.view.ResultList;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

/**
 * Danh sach san pham
 * 
 */
public class ProductListFragment extends BaseFragment implements
		View.OnTouchListener, PageSelectListener {

	public static final String TAG = ProductListFragment.class.getName();
	/**
	 * Accumulated reply whose items list backs the adapter; it is null until the first action-123
	 * reply, and pull-to-refresh does nothing until then.
	 */
	public ResultList result;

ListView listProduct;
	ProductDto selectedProduct;
	// input search
	DMSEditTextClearable etSearch;
	private String searchText = "";
	private TextView tvCustomerNotSale;
	// button search
		DMSButtonWhite btnSearch;
	// button close input
	private LinearLayout layoutClose;

	LinearLayout layoutNoResult;
	LinearLayout layoutSearch;

	SwipeRefreshLayout productSwipeRefresh;
	

	/**
	 * Saved in onPause and reapplied by bindAdapter whenever it creates a new adapter, so the
	 * scroll position survives a rebuilt list.
	 */
	public Parcelable listState;

	private ProductListAdapter adapter;

	/**
	 * True while a next-page request is outstanding, so repeated last-row draws send no duplicate
	 * requests; it is cleared by the reply or by an error.
	 */
	private boolean loadingMore;

	/**
	 * Last page number sent; onItemSelected3 increments it and a failed load-more decrements it.
	 */
	private int page = -1;
	boolean loading = false;
	DMSButtonWhite btnClose;

	ResultList response = new ResultList();

	/**
	 * Makes the next action-123 reply replace the held rows instead of appending to them; it is
	 * cleared once that reply is applied.
	 */
	private boolean searchRequested = false;

	private boolean pendingReload = false;
	private boolean refreshPending = false;

	private TextView tvEmptyHint;

	View rootView;


	public static ProductListFragment newInstance(Bundle b) {
		ProductListFragment f = new ProductListFragment();
		Bundle bData = new Bundle();
		bData.putBoolean("isReload", true);

		// The caller's bundle becomes the fragment's arguments.
		f.setArguments(b);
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
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.pro_layout_product_list_view, container, false);

		// init view
		View view = super
				.onCreateView(inflater, root, savedInstanceState);
		// Drops an adapter left from an earlier view so bindAdapter builds a new one for the newly
		// inflated ListView.
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}

		rootView = view;

		setupViews(view, inflater);
		
		// request list product
		setTitle(R.string.TITLE_PRODUCT_LIST);
		// First load asks for page 1 with GET_TOTAL_PAGE 1.
		loadProducts(1, 1);

		return view;
	}

	public void setupViews(View root, LayoutInflater inflater) {
		this.rootView = root;
		etSearch = (DMSEditTextClearable) root.findViewById(R.id.etInputProductInfo);
		layoutClose = (LinearLayout) root.findViewById(R.id.ll_close);
		listProduct = (ListView) root.findViewById(R.id.listProduct);
		tvCustomerNotSale = (TextView)root.findViewById(R.id.tv_customer_not_sale);
		layoutSearch = (LinearLayout) root.findViewById(R.id.viewSearch);
		btnClose = (DMSButtonWhite) root.findViewById(R.id.id_tv_close);
		btnSearch = (DMSButtonWhite) root.findViewById(R.id.id_tv_search);
		btnClose.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		setListView(listProduct);

		layoutNoResult = (LinearLayout) root.findViewById(R.id.llNoResult);
		productSwipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.srl_list_product);
		productSwipeRefresh.setProgressViewOffset(false, 0, 200);
			productSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// After 1.5 s a pull-to-refresh requests page 1 again once the first reply has
					// arrived, and that reply replaces the rows already held.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (result != null && !loadingMore) {
								searchRequested = true;
								loadProducts(1, 1);
							}
							// The spinner stops whether or not a request was sent.
							productSwipeRefresh.setRefreshing(false);
						}
					}, 1500);
				}
			});

		layoutNoResult.setVisibility(View.GONE);

		// In mock mode the column header is a separately inflated row added to llHeader, with the
		// currency in the price title and the stock column hidden when stock is not allowed;
		// outside mock mode each row's own tvPriceHeader carries that title.
		if (AppConfig.isMockEnabled()) {

			View viewHeader = inflater.inflate(
					R.layout.pro_layout_product_list_header, null);
			TextView tvPriceHeader = (TextView) viewHeader.findViewById(R.id.tvPrice);
			tvPriceHeader.setText(StringUtils.getString(activity,R.string.TEXT_COLUM_PRICE) + " ("
					+ GlobalInfo.getInstance().getCurrency() + ")");
			LinearLayout llHeader = (LinearLayout) root.findViewById(R.id.llHeader);
			llHeader.addView(viewHeader);

			if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
				viewHeader.findViewById(R.id.tvStock).setVisibility(View.GONE);
			}

		}
		
		DateUtils.setSearchActionListener(etSearch, this);
		View imgDragger = root.findViewById(R.id.imgDragger);
		if(imgDragger != null){
			imgDragger.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Sent as broadcast 135, which receiveBroadcast handles by toggling the search
					// panel.
					broadcastAction(135,new Bundle());
				}
			});
		}	

	}

	public void bindAdapter() {
		// gan adapter
		if (adapter == null) {
			adapter = new ProductListAdapter(activity, result.items, this);
			listProduct.setAdapter(adapter);
			if (listState != null) {
				listProduct.onRestoreInstanceState(listState);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void loadProducts(int totalPage, int pageNo) {
		// The first argument is both stored in page and sent as "page", and the second is sent as
		// GET_TOTAL_PAGE; fresh loads pass (1, 1) and load-more passes (page, 0).
		this.page = totalPage;
		activity.showProgressDialog();
		Bundle data = new Bundle();
		// Empty search text sends no filter key at all.
		if (!StringUtils.isNullOrEmpty(searchText)) {
			data.putString("intentSearchProductInfo",
					searchText);
		}
		data.putInt("page", page);
		data.putInt("GET_TOTAL_PAGE", pageNo);
		data.putString("staffId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		data.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().shopId);
		data.putString("GROUP_ID", GlobalInfo
				.getInstance().getProfile().getUserInfo().groupId);

		// The reply returns with action 123 to onDataEvent, or to onErrorEvent on failure.
		executeRequest(data, 123,
				SaleActionHandler.getInstance());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_tv_close:
			AppUtils.hideKeyboard(getActivity());
			layoutSearch.setVisibility(View.GONE);
			break;

		case R.id.id_tv_search:
			// A search press reloads page 1 with the trimmed text and marks the reply as a
			// replacement.
			searchRequested = true;
			page = -1;
			searchText = etSearch.getText().toString().trim();
			AppUtils.hideKeyboard(activity);
			loadProducts(1, 1);
			break;
		
		default:
			break;
		}
	}

	
	/**
	 * Xu ly message tra ve
	 * */
	@Override
	public void onDataEvent(AppMessage event) {
		switch (event.getContext().action) {
		
		case 123:
			response = (ResultList) event.getData();
			// The first reply becomes result outright, and bindAdapter below builds the adapter
			// over its items.
			if (result == null) {
				result = response;
			} else {
				// A replacement reply empties the held list and drops the adapter so bindAdapter
				// rebuilds it. The total is overwritten only when the reply reports more than 0,
				// and the empty-list branch below zeroes it when no rows arrived.
				if (searchRequested) {
					// khi request search, clear adapte, result
					result.items.clear();
					adapter = null;
					if (response.count > 0) {
						result.count = response.count;
					}
					searchRequested = false;
				}
				// Later pages append, so 20 held rows plus a 20-row reply give 40 rows.
				result.items.addAll(response.items);
				bindAdapter();
			}
			// show list, hide empty view

			if (result.items != null) {
				bindAdapter();
				if (result.items.size() > 0) {
				
					layoutNoResult.setVisibility(View.GONE);
					listProduct.setVisibility(View.VISIBLE);
				} else {
					// With no rows the total is forced to 0, so onItemSelected3 asks for no
					// further pages.
					result.count = 0;
					layoutNoResult.setVisibility(View.VISIBLE);
					listProduct.setVisibility(View.GONE);
				
					scrollTopLayout.setVisibility(View.GONE);
				}
			}

			// Both flags are cleared here, so the next last-row draw may ask for another page.
			loading = false;
			loadingMore = false;

			updateListVisibility(listProduct, adapter.getCount());
			tvCustomerNotSale.setText(result.count +"");
			
			activity.closeProgressDialog();
			break;
		default:
			super.onDataEvent(event);
			break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage event) {
		// A failed load-more undoes its page increment so the next last-row draw retries the same
		// page; a failed fresh load leaves page untouched.
		if (event.getContext().action == 123 && loadingMore) {
			page--;
			loadingMore = false;
		}
		super.onErrorEvent(event);
	}

	/**
	 * position: lastItem load more data
	 * */
	@Override
	public void onItemSelected3(View view, Object object) {
		// With result.count 45, 20 rows shown and no load in flight, page moves from 1 to 2 and is
		// requested with GET_TOTAL_PAGE 0; while loadingMore is true, further calls do nothing.
		if (adapter.getCount() < result.count && !loadingMore) {
			page++;
			loadingMore = true;
			loadProducts(page, 0);
		}
	}

	

	@Override
	public void onPause() {
		// Saved before the view goes away so bindAdapter can restore the scroll position on the
		// next adapter.
		listState = listProduct.onSaveInstanceState();
		super.onPause();
	}

	/**
	 * chon tung dong
	 * */
	@Override
	public void onItemSelected2(int type, View view, Object object) {
		switch (type) {

		case 127:
			//chon 1 san pham
			selectedProduct = (ProductDto) object;
			
			// Numeric fields are sent as strings, and uom1 and uom2 are joined with a slash
			// without the adapter's NA fallback.
			Bundle data = new Bundle();
			data.putString("INTENT_PRODUCT_ID",
					"" + selectedProduct.productId);
			data.putString("INTENT_PRODUCT_CODE",
					"" + selectedProduct.productCode);
			//ten san pham
			data.putString("INTENT_PRODUCT_NAME",
					selectedProduct.productName);
			//nhom hang hoa
			data.putString("INTENT_PRODUCT_ROW",selectedProduct.category);
			data.putString("INTENT_PRODUCT_UNIT",
					selectedProduct.uom1 + "/" + selectedProduct.uom2);
			data.putString("INTENT_PRODUCT_PRICE1",
					selectedProduct.packagePrice + "");
			data.putString("INTENT_PRODUCT_PRICE2",
					selectedProduct.price + "");
			//quy cách
			data.putString("INTENT_PRODUCT_SPECIFICATIONS",
					selectedProduct.convfact + "");
			//tồn kho
			data.putString("INTENT_PRODUCT_INVENTORY", selectedProduct.stock);
			// Forwarded as action 126 through SaleActionHandler via executeAfterRequest.
			executeAfterRequest(data, 126,
					SaleActionHandler.getInstance());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int action, View view, Object modelData) {
		switch (action) {
		case 133:
			// Action 133 runs the same path as pressing the search button.
			onClick(btnSearch);
			break;
		default:
			break;
		}
		super.onItemClick(action, view, modelData);
	}

	/**
	 * Handles broadcast actions
	 * */
	@Override
	protected void receiveBroadcast(int action, Bundle data) {
		switch (action) {

		case 9:
			// Only a visible list resets: the search text is cleared and page 1 is reloaded as a
			// replacement.
			if (isVisible()) {
				etSearch.setText("");
				searchText = "";
				searchRequested = true;
				loadProducts(1, 1);
			}
			break;
			
		case 135:
			// Both branches toggle the search panel the same way, between GONE and VISIBLE.
			if (!AppConfig.isMockEnabled()) {
				if (layoutSearch != null) {
					if (layoutSearch.getVisibility() == View.GONE) {
						layoutSearch.setVisibility(View.VISIBLE);
					} else {
						layoutSearch.setVisibility(View.GONE);
					}
				}
			} else {
				if (layoutSearch != null) {
					if (layoutSearch.getVisibility() == View.GONE) {
						layoutSearch.setVisibility(View.VISIBLE);
					} else {
						layoutSearch.setVisibility(View.GONE);
					}
				}
			}
			break;
		default:
			super.receiveBroadcast(action, data);
			break;
		}
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Mirrors the close and search click handling, except that close here does not hide the
		// keyboard; returning false lets the touch go on to other handlers.
		if (v == btnClose) {
			layoutSearch.setVisibility(View.GONE);
		}
		if (v == btnSearch) {
			searchRequested = true;
			page = -1;
			searchText = etSearch.getText().toString().trim();
			AppUtils.hideKeyboard(activity);
			loadProducts(1, 1);
		}
		return false;
	}
}
