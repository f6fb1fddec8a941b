/*
 * Shows a supervisor's list of newly created customers, filtered by a state spinner and a name
 * search, with paging, pull-to-refresh and per-row delete. Each query is sent through
 * requestCustomers as action 98 on SaleActionHandler, and the result comes back in onDataEvent,
 * which appends to or replaces the shared ds.customerList. The inner CustomerAdapter wraps that
 * same list, so clearing or filling it changes what the ListView shows, and its getView asks for
 * the next page when the last row is drawn. Row clicks, delete buttons and confirm dialogs all go
 * through onItemClick event codes. A delete is sent as action 100, and its success dialog leads
 * back to a page-1 reload.
 */
package com.jalrolix.function.supervisor.customer;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerHistory;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerListDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Also handles view clicks through the onClick override, since bindViews registers this fragment
 * as the listener for the search, close and create controls.
 */
public class NewCustomerListFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Public tag built from the class name.
     */
    public static final String TAG = NewCustomerListFragment.class.getName();

    private DMSEditTextClearable searchEdit;
    TextView searchButtonText;
    TextView closeButtonText;
    private Spinner stateSpinner;
    private FloatingActionButton btnCreateCustomer;
    private ListView listView;
    View rootView;

    /**
     * Backed by ds.customerList itself, so adapter.clear() also empties that list.
     */
    private NewCustomerListFragment.CustomerAdapter adapter;
    /**
     * When true, the next action-98 result clears the held list and rebuilds the adapter instead
     * of appending to it.
     */
    private boolean needReload;
    /**
     * Sent with each list request under the "key" entry; it is set to true on first load, after a
     * clear, after a reset and on the reload after a delete.
     */
    private boolean forceRefresh;
    /**
     * Holds totalCustomer - 1 from the latest non-empty result; getView compares it with the row
     * count to decide whether another page exists.
     */
    private int maxPage;
    /**
     * One-based page number sent with each request; getView increments it when it asks for the
     * next page.
     */
    private int currentPage;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout noResultLayout;
    LinearLayout searchLayout;
    LinearLayout viewSearchLayout;
    LinearLayout closeLayout;

    /**
     * True from onCreate until the first list result arrives, and cleared again in onDestroyView.
     */
    private boolean firstLoad;
    /**
     * Set by broadcast 194 so the next onCreateView restarts paging at page 1.
     */
    private boolean wasCleared;
    private boolean hasResults;

    /**
     * Holds every loaded row across pages and the staffSaleId of the latest result; onDestroy sets
     * it to null.
     */
    private CustomerListDto ds;
    private View contentView;
    /**
     * Labels for the spinner, in the order all, not sent, draft, deny, so a spinner position is
     * also the state sent with the request.
     */
    private String[] stateOptions;
    private final int stateAll = 0;
    private final int stateNotSent = 1;
    private final int stateDraft = 2;
    private final int stateDenied = 3;
    /**
     * -1 until a spinner position is chosen, so the first selection of any position counts as a
     * change.
     */
    private int selectedState = -1;
    /**
     * Name filter sent as CUSTOMER_NAME; it is refreshed from the edit box only when a search or
     * state change runs.
     */
    private String searchText = "";

    public NewCustomerListFragment() {
    }

    /**
     * Builds the fragment with the given bundle as its arguments.
     */
    public static NewCustomerListFragment newInstance(Bundle intent) {
        NewCustomerListFragment c = new NewCustomerListFragment();
        c.setArguments(intent);
        return c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start from page 1 with no reload or forced refresh pending; onCreateView and the result
        // handler change these flags later.
        firstLoad = true;
        currentPage = 1;
        // Spinner labels are read once, when the fragment is created, from the activity's string
        // resources.
        stateOptions = new String[]{StringUtils.getString(activity, R.string.TEXT_ALL),
                StringUtils.getString(activity, R.string.TEXT_CHUA_GUI),
                StringUtils.getString(activity, R.string.TEXT_DU_THAO),
                StringUtils.getString(activity, R.string.TEXT_DENY)};
        ds = new CustomerListDto();
        needReload = false;
        forceRefresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into a container first and handed to the base class, and the view
        // the base returns is the one used and returned.
        ViewGroup containerView = (ViewGroup) inflater.inflate(R.layout.fm_layout_supervisor_list_new_customer, container,
                false);
        View v = super.onCreateView(inflater, containerView, savedInstanceState);
        rootView = v;
        bindViews(v);
        setTitle(R.string.TITLE_CREATE_NEW_CUSTOMER);
        // The header is styled only when mock mode is on.
        styleHeader(inflater);
        // Sets up the state spinner before the first request. This fragment listens for its
        // selections and turns each change into a new query.
        Spinner spinner = stateSpinner;
        StringSpinnerAdapter spad = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, stateOptions);
        spinner.setAdapter(spad);
        stateSpinner.setOnItemSelectedListener(this);
        viewSearchLayout = (LinearLayout) v.findViewById(R.id.viewSearch);
        // This first request uses the state, page and refresh flag already held, so on first load
        // it goes out with state -1 and the refresh flag from onCreate. The values set below only
        // apply to later requests.
        requestCustomers();
        // With selectedState set to stateAll just below on first load, a selection callback for
        // position 0 finds no change and issues no second request.
        spinner.setSelection(0);
        if (firstLoad) {
            currentPage = 1;
            forceRefresh = true;
            selectedState = stateAll;
        } else if (wasCleared) {
            currentPage = 1;
            forceRefresh = true;
        }
        // Kept so that broadcast 135 can find the search panel inside the inflated layout.
        contentView = containerView;
        return v;
    }

    /**
     * In mock mode, styles a table header: centred bold column titles, the delete icon hidden but
     * still taking its space, and the header background on each cell.
     */
    private void styleHeader(LayoutInflater inflater) {
        if (AppConfig.isMockEnabled()) {
            View headerView = inflater.inflate(R.layout.newcus_layout_create_new_customer_header, null);
            TextView tvCustomerCode = (TextView) headerView.findViewById(R.id.tvTKH);
            TextView tvSTT = (TextView) headerView.findViewById(R.id.tvSTT);
            TextView tvAddress = (TextView) headerView.findViewById(R.id.tvDiaChi);
            TextView tvPhone = (TextView) headerView.findViewById(R.id.tvDienThoai);
            TextView tvStatus = (TextView) headerView.findViewById(R.id.tvTrangThai);
            ImageView imgBtnDelete = (ImageView) headerView.findViewById(R.id.ivXoa);
            RelativeLayout rlTemp = (RelativeLayout) headerView.findViewById(R.id.rlTemp);
            TextView tvDescription = (TextView) headerView.findViewById(R.id.tvDescription);

            tvCustomerCode.setGravity(Gravity.CENTER);
            tvSTT.setGravity(Gravity.CENTER);
            tvStatus.setGravity(Gravity.CENTER);
            tvAddress.setGravity(Gravity.CENTER);
            tvPhone.setGravity(Gravity.CENTER);
            tvDescription.setGravity(Gravity.CENTER);
            imgBtnDelete.setVisibility(View.INVISIBLE);

            tvCustomerCode.setTextColor(DateUtils.getColor(R.color.COLOR_TEXT_CUSTOMER));
            tvSTT.setTextColor(DateUtils.getColor(R.color.BLACK));
            tvAddress.setTextColor(DateUtils.getColor(R.color.BLACK));
            tvPhone.setTextColor(DateUtils.getColor(R.color.BLACK));
            tvDescription.setTextColor(DateUtils.getColor(R.color.BLACK));

            tvCustomerCode.setTypeface(null, Typeface.BOLD);
            tvSTT.setTypeface(null, Typeface.BOLD);
            tvAddress.setTypeface(null, Typeface.BOLD);
            tvPhone.setTypeface(null, Typeface.BOLD);
            tvDescription.setTypeface(null, Typeface.BOLD);

            tvSTT.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_HEADER_BG));
            tvCustomerCode.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_HEADER_BG));
            tvAddress.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_HEADER_BG));
            tvPhone.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_HEADER_BG));
            tvDescription.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_HEADER_BG));
            tvStatus.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_HEADER_BG));
            rlTemp.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_HEADER_BG));
        }
    }

    /**
     * Shows the progress dialog and sends action 98. The dialog is closed in onDataEvent or
     * onErrorEvent.
     */
    private void requestCustomers() {
        activity.showProgressDialog();
        Bundle data = new Bundle();
        // Staff and shop ids come from the logged-in profile in GlobalInfo, and the filters come
        // from this fragment's fields, so callers set searchText, selectedState, currentPage and
        // forceRefresh before calling.
        int state = selectedState;
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);

        data.putString("CUSTOMER_NAME", searchText);
        data.putInt("state", state);
        data.putInt("page", currentPage);
        data.putBoolean("key", forceRefresh);
        // The reply is handled under case 98 of onDataEvent.
        executeRequest(data, 98, SaleActionHandler.getInstance());
    }

    /**
     * Looks up the views and wires their listeners. The search, close and create controls all
     * report to this fragment's onClick.
     */
    private void bindViews(View v) {
        searchEdit = (DMSEditTextClearable) v.findViewById(R.id.edTKH);
        stateSpinner = (Spinner) v.findViewById(R.id.spinnerState);
        btnCreateCustomer = (FloatingActionButton) v.findViewById(R.id.btCreateCustomer);
        searchLayout = (LinearLayout) v.findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);
        closeLayout = (LinearLayout) v.findViewById(R.id.ll_close);
        closeLayout.setOnClickListener(this);
        btnCreateCustomer.setOnClickListener(this);
        closeButtonText = (TextView) v.findViewById(R.id.id_tv_close);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_list);
        // Moves the refresh spinner down by 200 px from its default offset.
        swipeRefresh.setProgressViewOffset(false, 0, 200);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh waits 1.5 seconds and then only rebinds and redraws rows
                // already held. No new request is sent, so the data from the server is not
                // reloaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh items
                        refreshAdapter();
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        searchButtonText = (TextView) v.findViewById(R.id.id_tv_search);
        listView = (ListView) v.findViewById(R.id.lvNewCustomer);
        // Registers the list with the base fragment.
        setListView(listView);
        noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);
        noResultLayout.setVisibility(View.GONE);
        // Hands this fragment to DateUtils.setSearchActionListener together with the search box.
        DateUtils.setSearchActionListener(searchEdit, this);
        // When the view is recreated and an adapter survives from before, it is attached again so
        // the rows still held show without a new request.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        // The dragger handle sends broadcast 135, which receiveBroadcast uses to show or hide the
        // search panel.
        View edittext = v.findViewById(R.id.imgDragger);
        if(edittext != null) edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                broadcastAction(135, new Bundle());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the view by identity with the fields set in bindViews.
        super.onClick(v);
        if (v == searchLayout) {
            // Clicking runs the search and installs a touch listener that runs it again on later
            // ACTION_DOWN events. That listener returns true, so it consumes later touches on the layout.
            needReload = true;
            // A new search starts from page 1 and replaces the list, because needReload is set.
            currentPage = 1;
            searchText = searchEdit.getText().toString();
            requestCustomers();
            searchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        searchButtonText.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_LIST_MENU));
                        searchButtonText.setTextColor(BitmapUtil.getColor2(R.color.WHITE));

                        needReload = true;
                        currentPage = 1;
                        searchText = searchEdit.getText().toString();
                        requestCustomers();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        searchButtonText.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                        searchButtonText.setTextColor(BitmapUtil.getColor2(R.color.TITLE_LIGHT_BLACK_COLOR));
                    }
                    return true;
                }
            });
        } else if (v == btnCreateCustomer) {
            // Opens the create-customer screen as action 244 on ActionRouter, then clears the
            // search box.
            Bundle data = new Bundle();
            data.putInt("staffSaleId", ds.staffSaleId);
            data.putBoolean("isFlag", true);
            this.executeAfterRequest(null, 244, ActionRouter.getInstance());
            searchEdit.setText("");
        }

        // This is a separate if, not an else-if, so it is checked even after one of the branches
        // above has run.
        if (v == closeLayout) {
            // Unlike the search button, this acts only on touches after the first click and only hides
            // the search panel on ACTION_DOWN.
            closeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        closeButtonText.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_BG_LIST_MENU));
                        closeButtonText.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                        viewSearchLayout.setVisibility(View.GONE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        closeButtonText.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                        closeButtonText.setTextColor(BitmapUtil.getColor2(R.color.TITLE_LIGHT_BLACK_COLOR));
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onItemClick(int eventType, View control, Object data) {
        // Event codes: 0 reloads after a delete, 1 asks to confirm a delete, 2 performs it, 3
        // opens a customer, 133 repeats a search click.
        super.onItemClick(eventType, control, data);
        switch (eventType) {
            // Reloads from page 1 with a forced refresh and a full replace of the list.
            case 0: {
                forceRefresh = true;
                needReload = true;
                currentPage = 1;
                requestCustomers();
                break;
            }
            // Sent by a row's delete control with its CustomerDto as data. The customer name is
            // shown in brackets in the question.
            case 1: {
                CustomerDto cd = (CustomerDto) data;
                String msg = StringUtils.getString(activity, R.string.TEXT_NOTIFY_ACTION_DELETE_CUSTOMER)
                        + " [" + cd.customerName + "] ?";
                // The agree option carries 2, which matches the delete case below. The deny option
                // carries -1, which falls to the default case. The customer is passed along as the
                // event data.
                ViewUtils.showConfirmDialog(this, activity, msg,
                        StringUtils.getString(activity, R.string.TEXT_AGREE), 2,
                        StringUtils.getString(activity, R.string.TEXT_DENY), -1, cd);
                break;
            }
            case 2: {
                CustomerDto cd = (CustomerDto) data;
                // Sets status to -1 before deleteCustomer, so CustomerHistory.create is given -1
                // as the status.
                cd.status = -1;
                deleteCustomer(cd);
                break;
            }
            // Event 3 comes only from rows whose state is 3, through rowClickListener.
            case 3: {
                CustomerDto cd = (CustomerDto) data;
                openCustomerDetail(cd);
                break;
            }
            // Event 133 acts like a click on the search layout, so it runs the search and installs
            // the touch listener.
            case 133: {
                this.onClick(searchLayout);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends the customer id and coordinates as action 101 on SaleActionHandler, through
     * executeAfterRequest.
     */
    private void openCustomerDetail(CustomerDto cd) {
        Bundle data = new Bundle();
        data.putSerializable("CUSTOMER_ID", cd.customerId);
        data.putSerializable("lat", cd.lat);
        data.putSerializable("lng", cd.lng);
        executeAfterRequest(data, 101, SaleActionHandler.getInstance());
    }

    /**
     * Sends action 100 with the customer id, its routing id and a history record; case 100 of
     * onDataEvent answers it.
     */
    private void deleteCustomer(CustomerDto cd) {
        activity.showProgressDialog();
        Bundle data = new Bundle();
        data.putLong("CUSTOMER_ID", cd.customerId);
        // Reads cd.routingCustomer.id, so the customer must carry a routingCustomer object.
        data.putLong("INTENT_ROUTING_CUSTOMER_ID", cd.routingCustomer.id);
        data.putSerializable("customerHistory",
                CustomerHistory.create(cd.customerId, cd.customerCode, cd.status));
        executeRequest(data, 100,
                SaleActionHandler.getInstance());
    }

    @Override
    public void onDataEvent(AppMessage modelEvent) {
        // Every reply closes the progress dialog first, including actions this method passes to
        // the base class.
        activity.closeProgressDialog();
        switch (modelEvent.getContext().action) {
            case 98: {
                // List result. It also ends the first-load and cleared states, so a later
                // onCreateView does not force a refresh unless broadcast 194 comes again.
                ViewUtils.hideKeyboard(activity, searchEdit);
                CustomerListDto rt = (CustomerListDto) modelEvent.getData();
                firstLoad = false;
                wasCleared = false;
                // Kept for the create-customer click, which reads ds.staffSaleId.
                ds.staffSaleId = rt.staffSaleId;

                //If new list -> Reset current list
                if (needReload) {
                    // The adapter is dropped as well, so a new one is built over the list below
                    // and set on the ListView.
                    ds.customerList.clear();
                    adapter = null;
                }

                // With needReload false, as for a next page, the new rows are appended after those
                // already held.
                ds.customerList.addAll(rt.customerList);
                // When the total is 0, maxPage keeps its previous value. With a total of 46,
                // maxPage becomes 45.
                if (rt.totalCustomer > 0) {
                    hasResults = true;
                    maxPage = rt.totalCustomer - 1;
                }
                // The adapter wraps ds.customerList itself, so once built it already holds the
                // rows just added.
                if (adapter == null) {
                    adapter = new NewCustomerListFragment.CustomerAdapter(activity, 0, ds.customerList, NewCustomerListFragment.this);
                    listView.setAdapter(adapter);
                }

                // Redraws the rows and passes the row count to updateListVisibility together with
                // the list view.
                adapter.notifyDataSetChanged();
                updateListVisibility(listView, ds.customerList.size());
                break;
            }
            case 100: {
                // Shows a delete-success alert. Its button carries 0, the event code that
                // onItemClick treats as a page-1 reload.
                ViewUtils.showAlertDialog(this, activity,
                        StringUtils.getString(activity, R.string.TEXT_DELETE_CUSTOMER_SUCCESS),
                        StringUtils.getString(activity, R.string.TEXT_AGREE), 0, null, false);
                break;
            }
            default:
                super.onDataEvent(modelEvent);
                break;
        }
    }

    /**
     * Builds the adapter over the held list if none exists, then redraws. Nothing is requested
     * from the server.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new CustomerAdapter(activity, 0, ds.customerList, NewCustomerListFragment.this);
            listView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorEvent(AppMessage modelEvent) {
        // The base class handles the error first, then the progress dialog from requestCustomers
        // or deleteCustomer is closed.
        super.onErrorEvent(modelEvent);
        activity.closeProgressDialog();
    }

    @Override
    protected void receiveBroadcast(int actionType, Bundle extras) {
        super.receiveBroadcast(actionType, extras);
        switch (actionType) {
            // Broadcast 9 clears the search and resets the list, but only while this fragment is
            // visible.
            case 9: {
                // self reload
                if (!isVisible()) return;
                // Moving the spinner back to position 0 can also run onItemSelected when another
                // state was chosen, and that sends a request of its own besides the one below.
                searchEdit.setText("");
                stateSpinner.setSelection(0);
                resetList();
                requestCustomers();
                break;
            }
            case 135: {
                // In mock mode, broadcast 135 does nothing here.
                if (AppConfig.isMockEnabled()) {
                } else {
                    // This local variable hides the searchLayout field. It refers to the
                    // viewSearch panel, which is switched between GONE and VISIBLE on each
                    // broadcast.
                    View searchLayout = contentView.findViewById(R.id.viewSearch);
                    if (searchLayout != null) {
                        if (searchLayout.getVisibility() == View.GONE) {
                            searchLayout.setVisibility(View.VISIBLE);
                        } else {
                            searchLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            // Broadcast 194 clears the adapter, and through it the shared ds.items list.
            // wasCleared makes the next onCreateView set page 1 and forceRefresh. The adapter is
            // cleared only if it already exists.
            case 194:
                if (adapter != null) {
                    adapter.clear();
                }
                wasCleared = true;
                break;
            default:
                super.receiveBroadcast(actionType, extras);
                break;
        }
    }

    /**
     * Resets the search state, but selectedState keeps its value, so after the view is rebuilt a
     * spinner callback for a different position still counts as a change.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With firstLoad false, the next onCreateView forces a refresh only when wasCleared is
        // set.
        firstLoad = false;
        searchText = "";
        stateSpinner.setSelection(0);
        currentPage = 1;
        // Clearing the adapter also empties ds.customerList, so the rows are gone when the view
        // comes back.
        if (adapter != null) {
            adapter.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ds becomes null here; resetList checks for that before touching the list.
        adapter = null;
        ds = null;
    }

    /**
     * Only a change of state reloads. resetList clears searchText, and it is then read again from
     * the search box, so the text typed is kept for the new query.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (selectedState != i) {
            needReload = true;
            resetList();
            selectedState = i;
            searchText = searchEdit.getText().toString();
            requestCustomers();
        }
    }

    /**
     * Empties the held rows in place and zeroes the total, without sending a request. It also sets
     * up page 1 with a forced refresh for whatever request comes next.
     */
    public void resetList() {
        forceRefresh = true;
        searchText = "";
        currentPage = 1;
        // The list is cleared in place rather than replaced, so the adapter that wraps it stays
        // valid.
        if (ds != null) {
            ds.customerList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            ds.totalCustomer = 0;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Binds CustomerDto rows to the row layout. It switches between two layouts of controls
     * depending on AppConfig.isMockEnabled(), and it calls back into the fragment for deletes, row
     * clicks and paging.
     */
    public class CustomerAdapter extends ArrayAdapter {
        private final Context context;
        /**
         * The same list object as the fragment's ds.customerList, passed in by both places that
         * build the adapter.
         */
        private final ArrayList<CustomerDto> customers;
        private final NewCustomerListFragment fragment;


        /**
         * These view fields hold the views of whichever row getView bound last, not one set per
         * row. applyTextColor and the status branch rely on getView having just filled them.
         */
        private LinearLayout deleteLayout;
        private Button deleteButton;
        private View rowLine;
        private ImageView deleteImage;
        private TextView sttText, descriptionText, statusText;
        private TextView addressText;
        private TextView phoneText;
        private TextView codeText;

        /**
         * Returns the CustomerDto at the position from the list this adapter wraps.
         */
        @Override
        public Object getItem(int position) {
            return getCustomerAt(position);
        }

        public CustomerAdapter(Context context, int textViewResourceId, ArrayList<CustomerDto> customers,
                               NewCustomerListFragment fragment) {
            // The list is handed to ArrayAdapter as its backing list, so add, clear and notify
            // calls on the adapter act on the same rows.
            super(context, textViewResourceId, customers);
            this.context = context;
            this.customers = customers;
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // Counts the wrapped list, so any change to ds.customerList shows up in the count.
            return customers.size();
        }

        public CustomerDto getCustomerAt(int position) {
            return customers.get(position);
        }

        /**
         * Inflates a row only when none can be reused. Padding and background are set once, at
         * inflation, so a reused row keeps them.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                row = inflater.inflate(R.layout.newcus_layout_create_new_customer_row, null);
                // Outside mock mode each new row gets 5 dp of bottom padding; in mock mode it gets
                // the table background instead.
                if (!AppConfig.isMockEnabled()) {
                    row.setPadding(0, 0, 0, ViewUtils.dpToPx(5));
                }
                if (AppConfig.isMockEnabled()) {
                    int color = BitmapUtil.getColor2(R.color.TABLE_BG);
                    row.setBackgroundColor(color);
                }
            }
            // The views are looked up on every call, because the view fields are shared by all
            // rows.
            descriptionText = (TextView) row.findViewById(R.id.tvDescription);
            sttText = (TextView) row.findViewById(R.id.tvSTT);
            codeText = (TextView) row.findViewById(R.id.tvTKH);

            // The position tag is read back in rowClickListener to find the customer; a reused row
            // gets the tag of its new position here.
            codeText.setTag(position);
            row.setOnClickListener(rowClickListener);
            row.setTag(position);
            addressText = (TextView) row.findViewById(R.id.tvDiaChi);
            phoneText = (TextView) row.findViewById(R.id.tvDienThoai);
            statusText = (TextView) row.findViewById(R.id.tvTrangThai);
            // The delete control is tagged with the CustomerDto itself, not its position, and the
            // onClick listener reads it back and raises event 1.
            CustomerDto item = customers.get(position);
            // Outside mock mode the delete is a button with a line, and in mock mode it is an
            // image. Only the controls of the current mode are looked up and touched.
            if (!AppConfig.isMockEnabled()) {
                deleteLayout = (LinearLayout) row.findViewById(R.id.llXoa);
                deleteButton = (Button) row.findViewById(R.id.btnXoa);
                deleteButton.setOnClickListener(onClick);
                rowLine = row.findViewById(R.id.lineRow);
                deleteButton.setTag(item);
            } else {
                deleteImage = (ImageView) row.findViewById(R.id.ivXoa);
                deleteImage.setOnClickListener(onClick);
                deleteImage.setTag(item);
            }

            // Rows are numbered from 1: position 0 shows 1.
            if (!AppConfig.isMockEnabled()) {
                sttText.setText("" + String.valueOf(position + 1));
            } else {
                sttText.setText(String.valueOf(position + 1));
            }
            //Customer name
            if (!StringUtils.isNullOrEmpty(item.customerName)) {
                codeText.setText(item.customerName);
            } else {
                if (!AppConfig.isMockEnabled()) {
                    codeText.setText(R.string.TEXT_BLANK_N_A);
                }
            }
            //Customer address
            if (!StringUtils.isNullOrEmpty(item.address)) {
                addressText.setText(item.address);
            } else {
                if (!AppConfig.isMockEnabled()) {
                    addressText.setText(R.string.TEXT_BLANK_N_A);
                }
            }
            // Empty text fields show the blank placeholder only outside mock mode. In mock mode a
            // reused row keeps its old text for an empty field, while the phone is always set,
            // even when empty.
            if (!AppConfig.isMockEnabled()) {
                if (!StringUtils.isNullOrEmpty(item.phone)) {
                    phoneText.setText(item.phone);
                    phoneText.setTextColor(getResources().getColor(R.color.COLOR_PHONE));
                } else {
                    phoneText.setText(R.string.TEXT_BLANK_N_A);
                    phoneText.setTextColor(getResources().getColor(R.color.BLACK));
                    // Replaces all paint flags of the phone view, not only adds one. A reused row
                    // keeps these flags when it later shows a phone number.
                    phoneText.setPaintFlags(Paint.LINEAR_TEXT_FLAG);
                }
            } else {
                phoneText.setText(item.phone);
            }
            if (!StringUtils.isNullOrEmpty(item.statusText)) {
                statusText.setText(item.statusText);
            } else {
                if (!AppConfig.isMockEnabled()) {
                    statusText.setText(R.string.TEXT_BLANK_N_A);
                }
            }
            if (!StringUtils.isNullOrEmpty(item.description)) {
                descriptionText.setText(item.description);
            } else {
                if (!AppConfig.isMockEnabled()) {
                    descriptionText.setText(R.string.TEXT_BLANK_N_A);
                }
            }


            //Customer state
            if (item.status == 4) {
                // Status 4 rows are red and status 3 rows orange, and both show the delete
                // control. Any other status is black with the name in the customer colour and the
                // delete control hidden. Only status 3 rows react to a row click.
                applyTextColor(BitmapUtil.getColor2(R.color.RED));
                if (!AppConfig.isMockEnabled()) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    rowLine.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.VISIBLE);
                }
            } else if (item.status == 3) {
                applyTextColor(BitmapUtil.getColor2(R.color.OGRANGE));
                if (!AppConfig.isMockEnabled()) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    rowLine.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.VISIBLE);
                }
            } else {
                applyTextColor(BitmapUtil.getColor2(R.color.BLACK));
                if (!AppConfig.isMockEnabled()) {
                    codeText.setTextColor(DateUtils.getColor(R.color.COLOR_TEXT_CUSTOMER));
                    deleteLayout.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    rowLine.setVisibility(View.GONE);
                } else {
                    deleteImage.setVisibility(View.GONE);
                }
            }
            // Lazy paging: when the last loaded row is drawn and no more rows are held than maxPage,
            // the next page is requested. Pages are taken as 20 rows; with maxPage 45, pages 2 and
            // 3 are fetched (1*20 and 2*20 are at most 45) and the check stops at page 3 since
            // 3*20 is more than 45. Until the requested page has arrived, the rows held are fewer
            // than currentPage * 20, so drawing the last row again asks for nothing more.
            if (getCount() <= maxPage && position == getCount() - 1) {
                // Example: with currentPage 2, 40 rows held and maxPage 45, the check passes (40 ≤
                // 45 and 40 == 2*20), so page 3 is requested. Once 46 rows are held, the outer
                // check fails and paging stops.
                if (currentPage * 20 <= maxPage && getCount() == currentPage * 20) {
                    currentPage++;
                    // The next page is appended to the list, not swapped in for it.
                    needReload = false;
                    requestCustomers();
                }
            }
            return row;
        }

        /**
         * Colours the text of the row bound last. The index column is coloured only in mock mode,
         * so outside mock mode it keeps the colour of its layout.
         */
        private void applyTextColor(int color) {
            if (AppConfig.isMockEnabled()) {
                sttText.setTextColor(color);
            }
            codeText.setTextColor(color);
            addressText.setTextColor(color);
            phoneText.setTextColor(color);
            statusText.setTextColor(color);
            descriptionText.setTextColor(color);
        }

        /**
         * One listener object serves the delete control of every row, and each click reads the
         * customer from the tag of the view clicked.
         */
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDto cd = (CustomerDto) v.getTag();
                fragment.onItemClick(1, v, cd);
            }
        };
        /**
         * Closes the keyboard and reads the position from the row's tag, which getView sets each
         * time it binds the row.
         */
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.hideKeyboard(context, view);
                // Rows with any other status do nothing on click, beyond closing the keyboard.
                if (customers.get((int) view.getTag()).status == 3) {
                    fragment.onItemClick(3, view, customers.get((int) view.getTag()));
                }
            }
        };

    }
}
