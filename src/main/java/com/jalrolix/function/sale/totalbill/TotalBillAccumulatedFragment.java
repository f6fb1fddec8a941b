/*
 * Shows the accumulated bill list with paging, a product-code search and a category filter, backed
 * by a TotalBillAdapter over result.bills. Building the view requests the category list (action
 * 172), and its reply fills the spinner and loads page 1 of bills (action 171). Each bills reply
 * clears the rows on page 1 or appends on later pages. The server's total, held in totalCount,
 * lets loadNextPage ask for further pages while isLoading keeps those requests from overlapping,
 * and onErrorEvent steps a failed page back. Broadcast 135 opens or closes the search panel and
 * sets isSearch, which gates spinner-driven reloads; broadcast 9 resets the filters and reloads
 * while visible.
 */
package com.jalrolix.function.sale.totalbill;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.SalePlanResult;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class TotalBillAccumulatedFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener {
    public static final String TAG = TotalBillAccumulatedFragment.class.getName();
    private ListView lvTotalBill;
    private Button btFilter;
    private TextView tvNoResult;
    /**
     * Each entry holds the spinner label at [0] and, at [1], the filter value sent as "value". The
     * field is null until the category reply arrives and again after onDestroyView.
     */
    private ArrayList<String[]> categories;
    // Layout Search
    private LinearLayout viewSearch, llFilter, llResult;
    private DMSEditTextClearable edMaHang;
    private Spinner spNganh;
    private DMSButtonWhite ll_close, ll_search;

    private TextView tvTitleToolBar, tvSales, tvInfo;

    private SwipeRefreshLayout srl_list;

    private boolean isLoading;
    private TotalBillAdapter adapter;
    /**
     * Last positive total reported by the server; loadNextPage compares it with the rows shown.
     */
    private int totalCount;
    private SalePlanResult result;
    /**
     * 1-based page number sent with each bill request; it is reset to 1 whenever a new search or
     * filter starts.
     */
    private int page;
    /**
     * Category filter value; an empty string stands for the ALL entry.
     */
    private String value;
    /**
     * Spinner position last seen by onItemSelected, used to skip reloads when the same position is
     * reported again.
     */
    private int selectedCategory;

    /**
     * True while the search panel is open; spinner changes trigger a load only then.
     */
    private boolean isSearch;

    public static TotalBillAccumulatedFragment newInstance(Bundle args) {
        TotalBillAccumulatedFragment fragment = new TotalBillAccumulatedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View v;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        selectedCategory = 0;
        page = 1;
        if (AppConfig.isMockEnabled()) {
            isSearch = true;
        } else {
            isSearch = false;
        }
        isSearch = false;
        isLoading = false;
        result = new SalePlanResult();
        // The adapter is built here, before any view exists, over result.bills, so data events and
        // refreshList find it once the view is created.
        adapter = new TotalBillAdapter(activity, 0, result.bills, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.tb_layout_total_bill_accumulated_list_view, container,
                false);
        View view = super.onCreateView(inflater, layout, savedInstanceState);
        v = view;
        setTitle(R.string.TITLE_TOTAL_BILL_ACCUMULATED_LIST_VIEW);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        lvTotalBill = (ListView) view.findViewById(R.id.lvTotalBill);
        ll_close = (DMSButtonWhite) view.findViewById(R.id.ll_close);
        ll_search = (DMSButtonWhite) view.findViewById(R.id.ll_search);
        viewSearch = (LinearLayout) view.findViewById(R.id.viewSearch);
        setListView(lvTotalBill);
        setListView(lvTotalBill);
        lvTotalBill.setAdapter(adapter);
        tvNoResult = (TextView) view.findViewById(R.id.tvNoResult);
        ll_search.setOnClickListener(this);
        edMaHang = (DMSEditTextClearable) view.findViewById(R.id.edMaHang);
        spNganh = (Spinner) view.findViewById(R.id.spNganh);
        tvSales = (TextView) view.findViewById(R.id.textView10);
        srl_list = (SwipeRefreshLayout) view.findViewById(R.id.srl_list);
        srl_list.setProgressViewOffset(false, 0, 200);
        srl_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh waits 1.5 seconds, then only redraws the current rows; no new
                // request is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        srl_list.setRefreshing(false); // finish refresh
                    }
                }, 1500);
            }
        });
        if (AppConfig.isMockEnabled()) {
            if (tvSales != null) {
                tvSales.setText(StringUtils.getString(activity,
                        R.string.TEXT_SALES) + ViewUtils.getSalesUnit());
            }
        }
        View drawSectionList = view.findViewById(R.id.imgDragger);
        if (drawSectionList != null) {
            drawSectionList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the search panel
                    Bundle data = new Bundle();
                    // Action 135 is handled in receiveBroadcast, which toggles the search panel.
                    broadcastAction(135, data);
                }
            });
        }
        // Starts the load chain: the category reply triggers the first bills request.
        loadCategories();
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ViewUtils.hideKeyboard(getActivity());
                viewSearch.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(int actionId, View data, Object object) {
        super.onItemClick(actionId, data, object);
    }

    /**
     * Recreates and rebinds the adapter only when it has been released, then redraws the list.
     */
    private void refreshList() {
        if (adapter == null) {
            adapter = new TotalBillAdapter(activity, 0, result.bills, this);
            lvTotalBill.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * xu ly ket qua tra ve
     */
    @Override
    public void onDataEvent(AppMessage action) {
        super.onDataEvent(action);
        switch (action.getContext().action) {
            case 171: {
                SalePlanResult result = (SalePlanResult) action.getData();
                // An empty reply shows the no-result text and empties the list, whatever page was
                // asked for.
                if (result.bills.size() == 0) {
                    tvNoResult.setVisibility(View.VISIBLE);
                    scrollTopLayout.setVisibility(View.GONE);
                    adapter.clear();
                } else if (result.bills.size() > 0) {
                    // lay total page
                    if (result.total > 0) {
                        totalCount = result.total;
                    }
                    refreshList();
                    // Page 1 replaces the rows and later pages append; for example, 20 rows on
                    // screen plus a page-2 reply of 20 rows gives 40.
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(result.bills);
                    adapter.notifyDataSetChanged();
                    tvNoResult.setVisibility(View.GONE);
                }
                // Cleared after both branches so loadNextPage can run again.
                isLoading = false;
                updateListVisibility(lvTotalBill, adapter.getCount());
                activity.closeProgressDialog();
                break;
            }
            case 172: {
                categories = (ArrayList<String[]>) action.getData();
                // -1 matches no spinner position, so the next selection is taken as a change.
                selectedCategory = -1;
                // One extra slot holds the leading ALL entry: 3 categories give 4 names, with
                // category i at index i+1.
                String[] name = new String[categories.size() + 1];
                name[0] = StringUtils.getString(activity, R.string.ALL);
                int index = 1;
                for (String[] cat : categories) {
                    name[index] = cat[0];
                    index++;
                }
                StringSpinnerAdapter adapter = new StringSpinnerAdapter(
                        activity, R.layout.simple_spinner_item, name);
                spNganh.setAdapter(adapter);
                // add listener
                spNganh.setOnItemSelectedListener(this);
                // mac dinh nganh hang la all
                value = "";
                // The filter is reset to all categories, and page 1 is loaded with the progress
                // dialog and the total count.
                page = 1;
                loadBills(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * xu ly thong tin loi tra ve
     */
    @Override
    public void onErrorEvent(AppMessage errorModel) {
        super.onErrorEvent(errorModel);
        // The loading flag is reset on error and a failed next page is stepped back, so
        // loadNextPage can ask for it again.
        if (isLoading) {
            isLoading = false;
            if (page > 1) {
                page--;
            }
        }
        activity.closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A search restarts at page 1 and empties the rows before the request, so rows from the
        // old query are not mixed into the new results.
        if (v == ll_search) {
            // is search
            page = 1;
            adapter.clear();
            loadBills(true);
            ViewUtils.hideKeyboard(activity);
        }
    }

    /**
     * Requests the category list for the user's shop; case 172 in onDataEvent handles the reply.
     */
    private void loadCategories() {
        Bundle data = new Bundle();
        data.putString("shopId", GlobalInfo.getInstance()
                .getProfile().getUserInfo().shopId);
        executeRequest(data,
                172,
                SaleActionHandler.getInstance());
    }

    /**
     * With isPage true the progress dialog is shown and the total page count is requested; false
     * is the silent next-page form. Each request carries the typed product code, the staff and
     * shop ids, the page and the category value.
     */
    private void loadBills(boolean isPage) {
        if (isPage) {
            activity.showProgressDialog();
        }
        // Set before the request so loadNextPage cannot start a second one while this one is out.
        isLoading = true;
        Bundle data = new Bundle();
        String productName = edMaHang.getText().toString();
        data.putString(
                "staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        data.putString("shopId", GlobalInfo.getInstance()
                .getProfile().getUserInfo().shopId);
        data.putString("INTENT_PRODUCT_CODE", productName);
        data.putBoolean("GET_TOTAL_PAGE", isPage);
        data.putInt("page", page);
        data.putString("value", value);
        executeRequest(data, 171,
                SaleActionHandler.getInstance());
    }

    /**
     * Loads the next page only when the server total exceeds the rows shown and no request is
     * pending; for example, a total of 50 with 20 rows moves page 1 to 2.
     */
    public void loadNextPage() {
        if (totalCount > adapter.getCount() && !isLoading) {
            page++;
            loadBills(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Position 0 is the ALL entry, so position n maps to categories[n-1]; for example,
        // position 2 takes the value of the second category.
        if (position > 0) {
            value = categories.get(position - 1)[1];
        } else {
            value = "";
        }
        page = 1;
        // The value and page are updated even without a reload, so the next search uses the chosen
        // category.
        if (selectedCategory != position && isSearch) {
            loadBills(true);
        }
        selectedCategory = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void receiveBroadcast(int actionType, Bundle extras) {
        switch (actionType) {
            // The reset applies only while the fragment is visible: the category reload leads to a
            // page-1 reload, and the code field and spinner go back to empty and ALL.
            case 9: {
                if (isVisible()) {
                    page = 1;
                    loadCategories();
                    edMaHang.setText("");
                    spNganh.setSelection(0);
                }
                break;
            }
            case 135: {
                // The panel under the saved root view flips between shown and gone, and isSearch
                // follows the new state.
                if (!AppConfig.isMockEnabled()) {
                    View view = v.findViewById(R.id.viewSearch);
                    if (view != null) {
                        if (view.getVisibility() == View.GONE) {
                            view.setVisibility(View.VISIBLE);
                            isSearch = true;
                        } else {
                            view.setVisibility(View.GONE);
                            isSearch = false;
                        }
                    }
                } else {
                    View view = v.findViewById(R.id.viewSearch);
                    if (view != null) {
                        if (view.getVisibility() == View.GONE) {
                            view.setVisibility(View.VISIBLE);
                            isSearch = true;
                        } else {
                            view.setVisibility(View.GONE);
                            isSearch = false;
                        }
                    }
                }
                break;
            }
            default:
                // Any other action goes to the base class.
                super.receiveBroadcast(actionType, extras);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // categories are only set once the category list has been loaded
        if (categories != null) {
            categories.clear();
        }
        categories = null;
        // The rows are cleared along with the view; the adapter itself is kept until destroy,
        // so a recreated view or a late data event still finds it.
        adapter.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter and result are dropped only here, after the view is gone.
        adapter = null;
        result = null;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

}
