/*
 * Shows the product bill list with paging, a product-code search and a category filter, bound
 * through ProductBillAdapter. The first view creation requests the categories (action 172), and
 * that reply fills the spinner and asks for page 1 of bills (action 170); a later view creation
 * only redraws the data already held. Bill replies collect in billData: the first is kept as is
 * and later ones append their items. When a search, filter change or reset sets reloadRequested,
 * the held items are cleared first. The adapter calls onItemSelected3 on reaching the last row,
 * which requests the next page while the server total exceeds the items held; errors step the page
 * back, and broadcast 135 toggles the search panel.
 */
package com.jalrolix.function.sale.totalbill;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.AccumulatedBillData;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class TotalBillListFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener, PageSelectListener {
    public static final String TAG = TotalBillListFragment.class.getName();
    private ListView lvTotalBill;
    private Button filterButton;
    /**
     * Set by loadBills and cleared by replies and errors; while set, the adapter's last-row
     * callback does not request another page.
     */
    private boolean loading;
    /**
     * Each entry holds the spinner label at [0] and the filter value at [1].
     */
    private ArrayList<String[]> categories = new ArrayList<>();
    private ProductBillAdapter adapter;
    // Layout Search
    private LinearLayout searchLayout;
    private DMSEditTextClearable productCodeInput;
    private Spinner categorySpinner;
    private DMSButtonWhite closeButton, searchButton;

    private TextView titleText, salesText;

    private SwipeRefreshLayout refreshLayout;

    private TextView noResultText;

    /**
     * 1-based page number sent with each bill request.
     */
    private int page = 1;

    private View rootView;

    /**
     * Category filter sent as "value"; it is null until the spinner or a reset sets it and empty
     * for the ALL entry.
     */
    private String categoryValue;

    /**
     * When set, the next bills reply replaces the held items instead of appending to them.
     */
    private boolean reloadRequested;

    /**
     * Holds the total and the items of every page loaded so far; its item list is the list the
     * adapter displays.
     */
    private AccumulatedBillData billData;

    /**
     * Spinner position last acted on; starting at 0 means the ALL entry selected when the spinner
     * is first bound does not start a second load.
     */
    private int selectedIndex = 0;

    /**
     * Decides whether onCreateView fetches data or only redraws what is held; it is cleared after
     * the first reply.
     */
    private boolean firstLoad = true;

    private TextView quantityVanText, quantityPreText;

    public static TotalBillListFragment newInstance(Bundle args) {
        TotalBillListFragment fragment = new TotalBillListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.tb_layout_total_bill_list_view, container, false);
        View view = super.onCreateView(inflater, layout, savedInstanceState);
        setTitle(R.string.TITLE_TOTAL_BILL_LIST_VIEW);
        initViews(view);

        // A fragment whose view was destroyed finds firstLoad false on return, so refreshList
        // builds a new adapter over the held billData instead of fetching again.
        if (firstLoad) {
            loadInitial();
        } else {
            refreshList();
        }

        return view;
    }

    private void initViews(View view) {
        rootView = view;
        lvTotalBill = (ListView) view.findViewById(R.id.lvTotalBill);
        closeButton = (DMSButtonWhite) view.findViewById(R.id.ll_close);
        searchButton = (DMSButtonWhite) view.findViewById(R.id.ll_search);
        searchLayout = (LinearLayout) view.findViewById(R.id.viewSearch);

        setListView(lvTotalBill);
        noResultText = (TextView) view.findViewById(R.id.tvNoResult);

        productCodeInput = (DMSEditTextClearable) view
                .findViewById(R.id.edMaHang);
        categorySpinner = (Spinner) view.findViewById(R.id.spNganh);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_list);
        refreshLayout.setProgressViewOffset(false, 0, 200);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        refreshLayout.setRefreshing(false); // finish refresh
                    }
                }, 1500);
            }
        });

        View drawSectionList = view.findViewById(R.id.imgDragger);

        if (drawSectionList != null) {
            drawSectionList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the search panel
                    Bundle data = new Bundle();
                    broadcastAction(
                            135,
                            data);
                }
            });
        }
        quantityVanText = (TextView) view.findViewById(R.id.tvQuantityVan);
        quantityPreText = (TextView) view.findViewById(R.id.tvQuantityPre);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(getActivity());
                searchLayout.setVisibility(View.GONE);
            }
        });

        searchButton.setOnClickListener(this);
    }

    /**
     * Shows the progress dialog unless one is already up, and requests the categories for the
     * user's shop.
     */
    private void loadInitial() {
        if (!activity.isProgressShowing()) {
            activity.showProgressDialog();
        }

        Bundle data = new Bundle();
        data.putString("shopId", GlobalInfo.getInstance()
                .getProfile().getUserInfo().shopId);
        executeRequest(data,
                172,
                SaleActionHandler.getInstance());
    }

    private void loadBills(boolean isPage) {
        // Set first so a last-row callback arriving before the reply does not request another
        // page.
        loading = true;

        if (!activity.isProgressShowing()) {
            activity.showProgressDialog();
        }

        Bundle data = new Bundle();
        String productName = productCodeInput.getText().toString();
        data.putString(
                "staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        data.putString("shopId", GlobalInfo.getInstance()
                .getProfile().getUserInfo().shopId);
        data.putString("INTENT_PRODUCT_CODE", productName);
        // isPage true asks the server for the total page count; the next-page path passes false.
        data.putBoolean("GET_TOTAL_PAGE", isPage);
        data.putInt("page", page);
        data.putString("value", categoryValue);
        executeRequest(data, 170,
                SaleActionHandler.getInstance());
    }

    @Override
    public void onDataEvent(AppMessage action) {
        super.onDataEvent(action);

        switch (action.getContext().action) {
            case 170: {
                AccumulatedBillData data = (AccumulatedBillData) action
                        .getData();

                // The first reply becomes the held data directly, its item list included.
                if (billData == null) {
                    billData = data;
                } else {
                    // Each reply's items are appended to the held list, so the adapter shows the
                    // accumulated pages.

                    if (reloadRequested) {
                        // Clearing the items and dropping the adapter makes refreshList build a
                        // fresh adapter; the total is taken from the new reply.
                        if (billData.getItems() != null) {
                            billData.getItems().clear();
                            adapter = null;
                        }

                        if (data != null) {
                            billData.setTotal(data.getTotal());
                        }

                        reloadRequested = false;
                    }

                    if (data != null) {
                        billData.getItems().addAll(data.getItems());
                    }
                }

                // The list is shown only when the server total is positive; otherwise the list,
                // the no-result text and the scroll-to-top control are all hidden.
                if (billData != null && billData.getTotal() > 0) {
                    refreshList();

                    noResultText.setVisibility(View.GONE);
                    lvTotalBill.setVisibility(View.VISIBLE);
                } else {
                    noResultText.setVisibility(View.GONE);
                    lvTotalBill.setVisibility(View.GONE);
                    scrollTopLayout.setVisibility(View.GONE);
                }

                if (billData != null) {
                    // The server total, not the number of items held, is passed for the list's
                    // visibility.
                    updateListVisibility(lvTotalBill, billData.getTotal());
                }

                // From here on, a recreated view redraws instead of refetching.
                firstLoad = false;
                loading = false;
                activity.closeProgressDialog();
                break;
            }
            case 172: {
                categories = (ArrayList<String[]>) action.getData();
                // The spinner is bound first, then page 1 of bills is requested with the total
                // count, using the current category value.
                bindCategorySpinner();
                loadBills(true);
                firstLoad = false;
                loading = false;
                activity.closeProgressDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does nothing until a bills reply has arrived. In mock mode the pre-sale header text is set,
     * and the van-sale header is shown when hidePrice is set. A missing adapter is created over
     * billData's items, then hidePrice is pushed to it and the rows are redrawn.
     */
    private void refreshList() {
        if (billData == null) {
            return;
        }
        // Show / hide quantity presale / vansale
        if (AppConfig.isMockEnabled()) {
            if (billData.hidePrice) {
                quantityVanText.setVisibility(View.VISIBLE);
                quantityPreText.setText(StringUtils.getString(activity,
                        R.string.TEXT_NUMBER_PRODUCT_PRESALE));
            } else {
                quantityPreText.setText(StringUtils.getString(activity,
                        R.string.TEXT_NUMBER_PRODUCT_PRESALE));
            }
        }

        if (adapter == null) {
            adapter = new ProductBillAdapter(activity, 0, billData.getItems(), this);
            lvTotalBill.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        adapter.setHidePrice(billData.hidePrice);
        adapter.notifyDataSetChanged();
    }

    private void bindCategorySpinner() {
        // The ALL entry takes index 0 and category i takes index i+1, so 2 categories give 3
        // names.
        String[] name = new String[categories.size() + 1];
        name[0] = StringUtils.getString(activity, R.string.ALL);
        int index = 1;

        for (String[] cat : categories) {
            name[index] = cat[0];
            index++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.layout_item_spinner, name);
        adapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        categorySpinner.setAdapter(adapter);
        // add listener
        categorySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onErrorEvent(AppMessage errorModel) {
        super.onErrorEvent(errorModel);

        // The page is stepped back only when a bill request fails while loading, so the next
        // last-row callback asks for the same page again. For example, a failed page-3 request
        // leaves page 2, and the next callback increments it back to 3.
        if (loading && errorModel.getContext().action == 170 && page > 1) {
            page--;
        }
        loading = false;
        activity.closeProgressDialog();
    }

    @Override
    public void onItemClick(int actionId, View data, Object object) {
        super.onItemClick(actionId, data, object);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == searchButton) {
            // A search replaces the held items with page 1 of the new query.
            reloadRequested = true;
            page = 1;
            loadBills(true);
            ViewUtils.hideKeyboard(activity);
        }
    }

    @Override
    public void onDestroyView() {
        // Reset current adapter
        adapter = null;
        super.onDestroyView();
    }

    @Override
    protected void receiveBroadcast(int actionType, Bundle extras) {
        // The base class sees every action before the cases below.
        super.receiveBroadcast(actionType, extras);

        switch (actionType) {
            case 9: {
                // A reset clears the code and category, goes back to page 1 and reloads the
                // categories; reloadRequested makes the following bills reply replace the held
                // items.
                productCodeInput.setText("");
                categoryValue = "";
                selectedIndex = 0;
                page = 1;
                reloadRequested = true;
                loadInitial();
                break;
            }
            case 135:
            if (!AppConfig.isMockEnabled()) {
                // The search panel under the saved root view flips between shown and gone.
                View view = rootView.findViewById(R.id.viewSearch);
                if (view != null) {
                    if (view.getVisibility() == View.GONE) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            } else {
                View view = rootView.findViewById(R.id.viewSearch);
                if (view != null) {
                    if (view.getVisibility() == View.GONE) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                               int position, long id) {
        // Only spinner events with a new position reload; position 0 is ALL, so position n maps to
        // categories[n-1].
        if (categorySpinner == parentView
                && selectedIndex != position) {
            selectedIndex = position;

            if (position > 0) {
                categoryValue = categories.get(position - 1)[1];
            } else {
                categoryValue = "";
            }

            page = 1;
            reloadRequested = true;
            loadBills(true);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * Called by ProductBillAdapter when its last row is bound. With a total of 45, 20 items held
     * and no load pending, page goes up by one and that page is requested without asking for the
     * total count.
     */
    @Override
    public void onItemSelected3(View view, Object object) {
        if (billData != null && billData.getTotal() > billData.getItems().size()
                && !loading) {
            page++;
            loadBills(false);
        }
    }

    @Override
    public void onItemSelected2(int actionId, View view, Object object) {
    }

}
