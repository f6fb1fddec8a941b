/*
 * Shows a paged, searchable product list. loadPage sends action 123 with the search text, page
 * number and a GET_TOTAL_PAGE flag; onDataEvent takes the first response as productData and
 * appends each later one, while searchPending makes the next response replace the rows. The
 * adapter's last-row callback onItemSelected3 asks for the next page while fewer rows than count
 * are loaded, loadingMore stops overlapping requests, and onErrorEvent moves page back after a
 * failed one. Tapping a product sends its details as action 126; broadcast 9 clears the search and
 * reloads, and broadcast 135 shows or hides the search bar.
 */
package com.jalrolix.function.product;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.dto.view.ResultList;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class ProductListFragment extends BaseFragment implements PageSelectListener {

    public static final String TAG = ProductListFragment.class.getName();

    DMSEditTextClearable searchInput;
    private DMSButtonWhite searchButton;
    private DMSButtonWhite closeButton;

    ListView productList;

    private ProductListAdapter adapter;
    ProductDto selectedProduct;
    public Parcelable listState;
    LinearLayout searchLayout;
    View rootView;

    SwipeRefreshLayout refreshLayout;
    LinearLayout noResultLayout;
    Button actionButton;
    /**
     * Accumulated result across pages; its items list is the adapter's backing list.
     */
    public ResultList productData;
    /**
     * True from a next-page request until its response or error arrives; it keeps onItemSelected3
     * from requesting twice.
     */
    private boolean loadingMore;

    private String searchText = "";
    /**
     * Last page requested; starts at -1 and is set by loadPage.
     */
    private int page = -1;
    boolean pendingLoad = false;

    private TextView countText;
    ResultList response = new ResultList();
    /**
     * When true, the next 123 response replaces existing rows instead of appending to them.
     */
    private boolean searchPending = false;

    boolean refreshing = false;

    public static ProductListFragment newInstance(Bundle bundle) {
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(bundle);

        return fragment;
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
        View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.layout_product_list_asm_view, container, false), savedInstanceState);

        // clear() also empties productData.items, the list this adapter wraps, so the page 1
        // reload below appends into an empty list instead of duplicating rows.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        rootView = v;
        bindViews(v, inflater);
        setTitle(R.string.TITLE_PRODUCT_LIST);
        // The second argument goes out as GET_TOTAL_PAGE: 1 for a fresh load or search, 0 for
        // follow-up pages.
        loadPage(1, 1);
        return v;
    }

    public void bindViews(View v, LayoutInflater inflater){
        rootView = v;
        searchInput = (DMSEditTextClearable) rootView.findViewById(R.id.etInputProductInfo);
        productList = (ListView) rootView.findViewById(R.id.listProduct);

        countText = (TextView) rootView.findViewById(R.id.tv_customer_not_sale);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.viewSearch);

        searchButton = (DMSButtonWhite) rootView.findViewById(R.id.id_tv_search);
        closeButton = (DMSButtonWhite) rootView.findViewById(R.id.id_tv_close);

        searchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        setListView(productList);

        noResultLayout = (LinearLayout) rootView.findViewById(R.id.llNoResult);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_list_product);
        refreshLayout.setProgressViewOffset(false, 0, 200);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 1.5 seconds the current rows are redrawn from productData; no new request
                // is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshAdapter();

                        // refresh complete
                        refreshLayout.setRefreshing(false);

                    }
                }, 1500);
            }
        });
        noResultLayout.setVisibility(View.GONE);

        // In mock mode a column header is added with the currency in the price title, and its
        // stock column hides when stock display is off.
        if (AppConfig.isMockEnabled()) {
            View header = inflater.inflate(R.layout.pro_layout_product_list_header, null);
            ((TextView) header.findViewById(R.id.tvPrice)).setText(StringUtils.getString(activity, R.string.TEXT_COLUM_PRICE) + " (" + GlobalInfo.getInstance().getCurrency() + ")");

            LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.llHeader);
            llHeader.addView(header);

            if (GlobalInfo.getInstance().getStockTotalAllowed() == 0) {
                header.findViewById(R.id.tvStock).setVisibility(View.GONE);
            }
        }

        DateUtils.setSearchActionListener(searchInput, this);

        View dragger = rootView.findViewById(R.id.imgDragger);
        if (dragger != null) {
            dragger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Broadcast 135 comes back to receiveBroadcast, which toggles the search bar.
                    broadcastAction(135, new Bundle());
                }
            });
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    public void refreshAdapter() {
        // The adapter is built only when missing, and the saved list scroll state is restored only
        // then.
        if (adapter == null) {
            adapter = new ProductListAdapter(activity, productData.items, this);
            productList.setAdapter(adapter);
            if (listState != null) {
                productList.onRestoreInstanceState(listState);
            }
        }
        adapter.notifyDataSetChanged();
    }


    public void loadPage(int page, int size_page) {
        this.page = page;
        activity.showProgressDialog();
        Bundle b = new Bundle();

        // An empty search is left out of the request, which then has no search filter.
        if (!StringUtils.isNullOrEmpty(searchText)) {
            b.putString("intentSearchProductInfo", searchText);
        }

        b.putInt("page", page);
        b.putInt("GET_TOTAL_PAGE", size_page);
        b.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        b.putString("GROUP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
        executeRequest(b, 123, SupervisorActionHandler.getInstance());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == searchButton) {
            // Sets up a replacement load: searchPending makes the response replace the rows, and
            // page 1 is requested with GET_TOTAL_PAGE 1.
            searchPending = true;
            page = -1;
            searchText = searchInput.getText().toString().trim();
            ViewUtils.hideKeyboard(activity);
            loadPage(1, 1);
        }
        if (v == closeButton) {
            ViewUtils.hideKeyboard(getActivity());
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataEvent(AppMessage modelEvent) {
        switch (modelEvent.getContext().action) {
            case 123:
                response = (ResultList) modelEvent.getData();
                // The first response is taken whole as productData; later ones are merged into it.
                if (productData == null) {
                    productData = response;
                } else {
                    if (searchPending) {
                        // The adapter is dropped so refreshAdapter builds a new one, restoring
                        // listState if set.
                        productData.items.clear();
                        adapter = null;
                        // lay tong so ban ghi
                        if (response.count > 0) {
                            productData.count = response.count;
                        }

                        searchPending = false;
                    }

                    // Appends this page; after a search it follows the clear above, so only the
                    // new results remain.
                    productData.items.addAll(response.items);
                }

                if (productData.items != null) {

                    refreshAdapter();
                    if (productData.items.size() > 0) {
                        noResultLayout.setVisibility(View.GONE);
                        productList.setVisibility(View.VISIBLE);
                    } else {
                        // set tong san rong
                        productData.count = 0;
                        noResultLayout.setVisibility(View.VISIBLE);
                        productList.setVisibility(View.GONE);
                        scrollTopLayout.setVisibility(View.GONE);
                    }
                }

                countText.setText("" + productData.count);
                // Both flags are reset and the dialog closed, whatever the result size.
                pendingLoad = false;
                loadingMore = false;
                activity.closeProgressDialog();
                break;

            default:
                super.onDataEvent(modelEvent);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage modelEvent) {
        // Only a failed next-page request moves page back, so the next last-row bind asks for the
        // same page again.
        if (modelEvent.getContext().action == 123 && loadingMore) {
            // The failed page is requested again on the next last-row bind.
            page--;
            loadingMore = false;
        }
        super.onErrorEvent(modelEvent);
    }

    @Override
    public void onItemSelected3(View v, Object data) {
        // Example: count 45 with 20 rows loaded and page 1 requests page 2, and loadingMore blocks
        // repeats until a response or error arrives.
        if (productData != null && (productData.items.size() < productData.count) && !loadingMore) {
            page++;
            loadingMore = true;
            loadPage(page, 0);
        }

    }

    @Override
    public void onItemSelected2(int actionType, View v, Object data) {
        switch (actionType) {
            case 127:
                selectedProduct = (ProductDto) data;

                Bundle b = new Bundle();
                // Values joined with an empty string become text, so a null code becomes "null";
                // name, category and stock are passed as they are.
                b.putString("INTENT_PRODUCT_ID", "" + selectedProduct.productId);
                b.putString("INTENT_PRODUCT_CODE", "" + selectedProduct.productCode);
                b.putString("INTENT_PRODUCT_NAME", selectedProduct.productName);
                b.putString("INTENT_PRODUCT_ROW", selectedProduct.category);
                b.putString("INTENT_PRODUCT_UNIT", selectedProduct.uom1 + "/" + selectedProduct.uom2);
                b.putString("INTENT_PRODUCT_PRICE1", "" + selectedProduct.packagePrice);
                b.putString("INTENT_PRODUCT_PRICE2", "" + selectedProduct.price);
                b.putString("INTENT_PRODUCT_SPECIFICATIONS", "" + selectedProduct.convfact);
                b.putString("INTENT_PRODUCT_INVENTORY", selectedProduct.stock);

                executeAfterRequest(b, 126, SupervisorActionHandler.getInstance());
                break;
        }
    }

    @Override
    public void onItemClick(int actionType, View v, Object data) {
        switch (actionType) {
            case 133:
                // Action 133 is handled the same as pressing the search button.
                onClick(searchButton);
                break;

            default:
                break;
        }

        // The base class receives every action, including 133.
        super.onItemClick(actionType, v, data);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            case 9:
                if (isVisible()) {
                    // Clears the search and reloads page 1 with searchPending set, so the response
                    // replaces the rows.
                    searchInput.setText("");
                    searchText = "";
                    searchPending = true;
                    loadPage(1, 1);
                }
                break;

            case 135: {
                // Both branches do the same thing: show the search bar if it is hidden, otherwise
                // hide it.
                if (!AppConfig.isMockEnabled()) {
                    if (searchLayout != null) {
                        if (searchLayout.getVisibility() == View.GONE) {
                            searchLayout.setVisibility(View.VISIBLE);
                        }else {
                            searchLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (searchLayout != null) {
                        if (searchLayout.getVisibility() == View.GONE) {
                            searchLayout.setVisibility(View.VISIBLE);
                        }else {
                            searchLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;

            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

}
