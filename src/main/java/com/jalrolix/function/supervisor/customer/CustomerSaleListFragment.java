/*
 * Shows a paged customer list for a supervisor, filtered by a salesman spinner, an optional
 * weekday route spinner and a name search box, and lets the user add or cancel a customer's
 * exception order date. Loading runs in two steps: loadRoutes sends action 66 for the staff list,
 * and its reply in onDataEvent fills the salesman spinner and calls loadPage. loadPage sends
 * action 67 with the page number and filters, and that reply replaces or extends pageData before
 * refreshList redraws. Confirming a row's dialog sends action 48 through prepareCustomerDto, and
 * its reply reloads page 1 and logs the visit through saveVisitRecord. The spinner, search, close
 * and broadcast handlers share the filter fields customerName, staffId, routeIndex and
 * salesmanIndex, which loadPage reads.
 */
package com.jalrolix.function.supervisor.customer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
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
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.dto.view.ShopStaffInfo;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.Calendar;

public class CustomerSaleListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, PageSelectListener{
    /**
     * ACTION_FIRST and ACTION_SECOND are event codes both for row actions in onItemSelected2 and
     * for confirm-dialog results in onItemClick, where they lead to different work.
     */
    public static final int ACTION_FIRST = 1;
    public static final int ACTION_SECOND = 2;
    private static final int DEFAULT_ACTION = 2;
    public static final int ACTION_THIRD = 1;
    public static final String TAG = CustomerSaleListFragment.class.getName();

    DMSButtonWhite searchButton, closeButton;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Accumulated result of the loaded pages; the first action 67 reply becomes this object and
     * later replies are merged into it.
     */
    CustomerInfoDto pageData;
    LinearLayout closeLayout, searchLayout, searchView;
    CustomerListAdapter adapter;
    /**
     * Visit log entry built in prepareCustomerDto, then completed and saved by saveVisitRecord
     * after the action 48 reply.
     */
    UserSession customerRecord;
    /**
     * Body of the last action 48 request; saveVisitRecord reads its exceptionOrderDate to decide
     * whether to log anything.
     */
    StaffCustomer staffCustomer;
    /**
     * Staff list from the action 66 reply; salesman spinner positions map one-to-one onto
     * spinnerData.staffs indices.
     */
    private ShopStaffInfo spinnerData;
    private String[] spinnerItems;
    Spinner salesmanSpinner;
    View rootView;
    Spinner routeSpinner;
    DMSEditTextClearable customerNameEdit;
    Button secondaryButton;
    Button btSearchButton;
    ListView customerListView;
    LinearLayout noResultLayout;
    TextView statusTextView;
    public Parcelable listState;
    TextView notSaleCountView;

    /**
     * Selected position in the route spinner, -1 until initViews sets it in routing mode; loadPage
     * indexes the weekday labels with it only in that mode.
     */
    int routeIndex = -1;
    private String customerName = "";
    /**
     * Id of the selected salesman sent with each page request; empty when the staff list came back
     * empty.
     */
    private String staffId = "";
    /**
     * Last salesman position acted on; onItemSelected compares it with the spinner so callbacks
     * for an unchanged position cause no reload.
     */
    int salesmanIndex = -1;
    /**
     * Page number of the last request; a page-1 reply replaces the list and higher pages append to
     * it.
     */
    private int page = 1;
    Calendar calendar = Calendar.getInstance();
    /**
     * Computed once when the fragment is constructed, in the display date format; compared by
     * string equality with a customer's exceptionOrderDate, so it keeps the creation day for as
     * long as the fragment lives.
     */
    String today = DateUtils.getDisplayDateFormat().format(calendar.getTime());
    /**
     * Copy of salesmanIndex kept by loadPage; while it is -1 onCreateView fetches staff again,
     * otherwise it rebuilds the spinner from spinnerData and restores this position.
     */
    private int savedSalesmanIndex = -1;

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back.
     */
    public static CustomerSaleListFragment newInstance() {
        CustomerSaleListFragment f = new CustomerSaleListFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int i, size;
        // The inflated layout is passed to the base class as container, and the view it returns is
        // the one initViews searches and this method returns.
        rootView = inflater.inflate(R.layout.ct_layout_customer_sale_list_view, container, false);
        View v = super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);
        initViews(v, inflater);
        setTitle(R.string.TITLE_CUSTOMER_LIST_VIEW);
        // On first creation savedSalesmanIndex is -1, so staff are fetched and the page loads from
        // the action 66 reply. When the view is rebuilt after a page has loaded, the spinner is
        // refilled from the kept spinnerData, which must then be non-null, and page 1 reloads
        // without a new staff request.
        if (savedSalesmanIndex == -1) {
            loadRoutes();
        } else {
            spinnerItems = new String[spinnerData.staffs.size()];
            size = spinnerData.staffs.size();
            for (i = 0; i < size; i++) {
                // Labels read code, a dash and the name, or just the name when the code is null or
                // empty; populateSalesmanSpinner builds the same labels.
                if (!StringUtils.isNullOrEmpty(spinnerData.staffs.get(i).code)) {
                    spinnerItems[i] = spinnerData.staffs.get(i).code + "-" + spinnerData.staffs.get(i).name;
                } else {
                    spinnerItems[i] = spinnerData.staffs.get(i).name;

                }
            }
            StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, spinnerItems);
            salesmanSpinner.setAdapter(spinnerAdapter);
            // salesmanIndex still holds this same position, so the onItemSelected callback this
            // triggers finds no change and does not load a second time.
            salesmanSpinner.setSelection(savedSalesmanIndex);
            loadPage(1);

        }
        Log.d("TAG", "Load Lai");




        return v;
    }


    /**
     * Shows the list when size is positive; otherwise hides it and shows the no-result panel,
     * bottom aligned, vertical, with 100 px padding on each side. Nothing changes when the layout
     * has no such panel.
     */
    void toggleNoResult(int size, ListView listView) {
        if (noResultLayout != null) {
            if (size > 0) {
                noResultLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                noResultLayout.setGravity(Gravity.BOTTOM);
                noResultLayout.setOrientation(LinearLayout.VERTICAL);
                noResultLayout.setPadding(100, 100, 100, 100);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the views and wires listeners, and sets up the optional header, the route spinner,
     * the dragger handle and pull-to-refresh.
     */
    private void initViews(View v, LayoutInflater inflater) {
        noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);
        salesmanSpinner = (Spinner) v.findViewById(R.id.spNVBH);
        closeLayout = (LinearLayout) v.findViewById(R.id.ll_close);
        searchLayout = (LinearLayout) v.findViewById(R.id.ll_search);
        searchView = (LinearLayout) v.findViewById(R.id.viewSearch);
        notSaleCountView = (TextView) v.findViewById(R.id.tv_customer_not_sale);
        salesmanSpinner.setOnItemSelectedListener(this);
        routeSpinner = (Spinner) v.findViewById(R.id.spTuyen);
        routeSpinner.setOnItemSelectedListener(this);
        searchButton = (DMSButtonWhite) v.findViewById(R.id.id_tv_search);
        closeButton = (DMSButtonWhite) v.findViewById(R.id.id_tv_close);
        searchButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        customerNameEdit = (DMSEditTextClearable) v.findViewById(R.id.edCusNameAddress);
        btSearchButton = (Button) v.findViewById(R.id.btSearch);
        customerListView = (ListView) v.findViewById(R.id.lvCusList);
        setListView(customerListView);
        // The extra header is added only in mock mode, with its update-count label hidden when
        // getShowNumUpdate returns 0.
        if (AppConfig.isMockEnabled()) {
            View header = inflater.inflate(R.layout.ct_layout_customer_sale_list_header, null);
            if (GlobalInfo.getInstance().getShowNumUpdate() == 0) {
                header.findViewById(R.id.tvNumUpdate).setVisibility(View.GONE);
            }
            ((LinearLayout) v.findViewById(R.id.llHeader)).addView(header);
        }
        // In routing mode the route spinner lists weekday labels and starts on today's index.
        // routeIndex is set before setSelection, so the resulting onItemSelected callback sees no
        // change and sends no request. With routing off the spinner is hidden and routeIndex stays
        // -1.
        if (GlobalInfo.getInstance().getIsRouting() == 1) {
            ArrayAdapter<String> routeAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                    DisplayConstants.getWeekdayLabels());
            routeAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
            routeSpinner.setAdapter(routeAdapter);
            routeIndex = DateUtils.getCurrentDayOfWeekIndex();
            routeSpinner.setSelection(routeIndex);
            routeSpinner.setVisibility(View.VISIBLE);
        } else {
            routeSpinner.setVisibility(View.GONE);
        }
        DateUtils.setSearchActionListener(customerNameEdit, this);
        // When the view is rebuilt, the existing list adapter is reattached, and the kept customer
        // list is emptied just below until the next page reply fills it again.
        if (adapter != null) {
            customerListView.setAdapter(adapter);
        }
        if (pageData != null && pageData.customerList != null) {
            pageData.customerList.clear();
        }
        // The dragger handle, when the layout has one, posts broadcast 135, which receiveBroadcast
        // turns into showing or hiding the search panel.
        View dragger = v.findViewById(R.id.imgDragger);
        if (dragger != null) {
            dragger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // toggle the search panel
                    CustomerSaleListFragment.this.broadcastAction(135, new Bundle());
                }
            });
        }
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_list_customer);
        // The refresh indicator is blue and is drawn ending 200 px below the top.
        swipeRefreshLayout.setColorSchemeResources(new int[]{R.color.BLUE});
        swipeRefreshLayout.setProgressViewOffset(false, 0, 200);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is redrawn (once a page has loaded) and the spinner is stopped after
                // 1.5 seconds; no new request is made.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CustomerSaleListFragment.this.pageData != null) {
                            CustomerSaleListFragment.this.refreshList();
                        }
                        CustomerSaleListFragment.this.swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1500L);
            }
        });
    }

    /**
     * Sends action 67 for one page with the current filters; the reply arrives in onDataEvent. It
     * first reconciles the two salesman indices: a -1 in salesmanIndex is restored from
     * savedSalesmanIndex, and any other value is copied into savedSalesmanIndex.
     */
    private void loadPage(int pageNumber) {
        if (salesmanIndex == -1) {
            salesmanIndex = savedSalesmanIndex;
        } else {
            savedSalesmanIndex = salesmanIndex;
        }

        this.page = pageNumber;
        Log.d(TAG, "page: " + pageNumber);
        Bundle data = new Bundle();
        // loadPage often runs while the dialog from loadRoutes is still open, because the action
        // 66 reply with staff calls it without closing that dialog; the check avoids opening a
        // second one. The action 67 reply closes it.
        if (!activity.isProgressShowing()) {
            activity.showProgressDialog();
        }
        data.putInt("page", pageNumber);
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        // VISIT_PLAN is sent only in routing mode, derived from the weekday label at routeIndex,
        // which initViews has by then set to a valid position.
        if (GlobalInfo.getInstance().getIsRouting() == 1) {
            data.putString("VISIT_PLAN", DateUtils.getVisitPlan(DisplayConstants.getWeekdayLabels()[routeIndex]));
        }
        data.putString("CUSTOMER_NAME", customerName);
        data.putString("staffId", staffId);
        // The numeric staffId is concatenated with an empty string so it is sent as text.
        data.putString("userId", GlobalInfo.getInstance().getProfile().getUserInfo().staffId + "");
        data.putString("GROUP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().staffGroupId);
        executeRequest(data, 67, ActionRouter.getInstance());
    }

    /**
     * Opens the progress dialog and requests the shop's staff list for the logged-in user as
     * action 66; onDataEvent fills the salesman spinner from the reply and then loads page 1.
     */
    private void loadRoutes() {
        activity.showProgressDialog();
        Bundle data = new Bundle();
        data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        data.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        data.putBoolean("ORDER", true);
        data.putBoolean("isAll", true);
        data.putString("staffGroupId", GlobalInfo.getInstance().getProfile().getUserInfo().staffGroupId);
        executeRequest(data, 66, ActionRouter.getInstance());
    }

    /**
     * Requires spinnerData.staffs to be non-null. staffId is taken from the spinner's current
     * position, which is 0 after a new non-empty adapter is set.
     */
    private void populateSalesmanSpinner() {
        int size, i;
        spinnerItems = new String[spinnerData.staffs.size()];
        size = spinnerData.staffs.size();
        for (i = 0; i < size; i++) {
            if (!StringUtils.isNullOrEmpty(spinnerData.staffs.get(i).code)) {
                spinnerItems[i] = spinnerData.staffs.get(i).code + "-" + spinnerData.staffs.get(i).name;
            } else {
                spinnerItems[i] = spinnerData.staffs.get(i).name;

            }
        }

        // This local adapter shadows the list adapter field, which this method leaves untouched.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        salesmanSpinner.setAdapter(adapter);
        // salesmanIndex takes the adapter's starting position, so the onItemSelected callback
        // caused by setAdapter sees no change; the caller loads page 1 itself.
        salesmanIndex = salesmanSpinner.getSelectedItemPosition();

        if (spinnerData.staffs.size() > 0) {
            staffId = spinnerData.staffs.get(salesmanSpinner.getSelectedItemPosition()).id;
        }
    }

    /**
     * Builds the list adapter over pageData.customerList on first use and otherwise only redraws.
     * The count label is set only while building, from totalCount, or from the loaded row count
     * when totalCount is 0: a reply with totalCount 0 and 12 rows shows 12. Page-1 replies drop
     * the adapter, so the label updates with each new search.
     */
    private void refreshList() {
        if (adapter == null) {

            adapter = new CustomerListAdapter(activity, pageData.customerList, this);
            customerListView.setAdapter(adapter);
            //Set So luong khach hang chua dat
            notSaleCountView.setText("" + pageData.totalCount);
            if (pageData.totalCount == 0) {
                notSaleCountView.setText("" + pageData.customerList.size());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Toggles the customer's exception order date on the server as action 48 and prepares the
     * visit log entry used after the reply. Nothing happens when the model, its staff or its
     * customer is null.
     */
    private void prepareCustomerDto(CustomerDetailModel customer) {
        if (customer == null
                || customer.staff == null
                || customer.customer == null) {
            return;
        }
        activity.showProgressDialog(StringUtils.getString(activity, R.string.loading));
        staffCustomer = new StaffCustomer();
        staffCustomer.staffId = customer.staff.staffId;
        staffCustomer.customerId = customer.customer.customerId;
        staffCustomer.staffCustomerId = customer.staffCustomerId;
        staffCustomer.routingId = customer.routingId;
        staffCustomer.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        // If the stored date equals today the request clears it with null; otherwise, including
        // when none is stored, it sets the current date and time.
        if (customer.exceptionOrderDate != null && today.equals(customer.exceptionOrderDate)) {
            staffCustomer.exceptionOrderDate = null;
        } else {
            staffCustomer.exceptionOrderDate = DateUtils.getCurrentDateTime();
        }
        Bundle data = new Bundle();
        data.putSerializable("staffCustomerDTO", staffCustomer);
        executeRequest(data, 48, ActionRouter.getInstance());

        // Both branches fill the same fields of the new UserSession; saveVisitRecord saves it only
        // when exceptionOrderDate was set, that is, for the add case.
        if (staffCustomer.exceptionOrderDate != null) {
            customerRecord = new UserSession();
            customerRecord.objectId = customer.staffCustomerId + "";
            customerRecord.routingId = customer.routingId;
            customerRecord.objectType = "5";
            customerRecord.customer = customer.customer;
            customerRecord.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
            customerRecord.startTime = DateUtils.getCurrentDateTime();
        } else {
            customerRecord = new UserSession();
            customerRecord.objectId = customer.staffCustomerId + "";
            customerRecord.routingId = customer.routingId;
            customerRecord.customer = customer.customer;
            customerRecord.objectType = "5";
            customerRecord.startTime = DateUtils.getCurrentDateTime();
            customerRecord.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
        }
    }

    /**
     * Completes and saves the visit log after an action 48 reply, but only when the last request
     * set an exception order date. An empty or "0" objectId falls back to the request's
     * staffCustomerId; staff, shop, current location and end time come from the global profile.
     */
    private void saveVisitRecord() {
        if (customerRecord != null && staffCustomer != null && staffCustomer.exceptionOrderDate != null) {
            if (StringUtils.isNullOrEmpty(customerRecord.objectId) || "0".equals(customerRecord.objectId)) {
                customerRecord.objectId = staffCustomer.staffCustomerId + "";
            }
            customerRecord.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
            customerRecord.latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            customerRecord.longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
            customerRecord.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
            customerRecord.endTime = DateUtils.getCurrentDateTime();
            activity.saveActionLog(customerRecord);
        }
    }

    /**
     * Builds the confirmation text from three string resources placed around the staff name and
     * code and the customer address. The cancel wording is chosen when the stored exception order
     * date is today and the add wording otherwise; inserted values are appended with flag 1 and
     * the fixed text with 0.
     */
    private void showConfirmDialog(CustomerDetailModel customer) {
        SpannableBuilder message = new SpannableBuilder();
        SpannableBuilder positiveText = new SpannableBuilder();
        if (customer.exceptionOrderDate != null && today.equals(customer.exceptionOrderDate)) {
            //Huy transaction
            message.append(StringUtils.getString(activity, R.string.TEXT_CONFIRM_CANCEL_DHTX_1),
                    BitmapUtil.getColor2(R.color.BLACK), 0);
            message.append(String.format(" %s - %s ", customer.staff.staffName, customer.staff.staffCode), BitmapUtil.getColor2(R.color.BLACK), 1);
            message.append(StringUtils.getString(activity, R.string.TEXT_CONFIRM_CANCEL_DHTX_2) + " ", BitmapUtil.getColor2(R.color.BLACK), 0);
            // The address shows house number, a dash and street, with the N/A text in place of
            // whichever part is empty; when both are empty nothing goes between the second and
            // third texts.
            if (!StringUtils.isNullOrEmpty(customer.customer.houseNumber) && !StringUtils.isNullOrEmpty(customer.customer.street)) {
                message.append(customer.customer.houseNumber + " - " + customer.customer.street, BitmapUtil.getColor2(R.color.BLACK), 1);
            } else if (!StringUtils.isNullOrEmpty(customer.customer.houseNumber) && StringUtils.isNullOrEmpty(customer.customer.street)) {
                message.append(customer.customer.houseNumber + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), 1);
            } else if (StringUtils.isNullOrEmpty(customer.customer.houseNumber) && !StringUtils.isNullOrEmpty(customer.customer.street)) {
                message.append(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + customer.customer.street, BitmapUtil.getColor2(R.color.BLACK), 1);
            }
            message.append(" " + StringUtils.getString(activity, R.string.TEXT_CONFIRM_CANCEL_DHTX_3), BitmapUtil.getColor2(R.color.BLACK), 0);
            positiveText.append(StringUtils.getString(activity, R.string.TEXT_CONFIRM_CANCEL_DHTX_0), BitmapUtil.getColor2(R.color.BLACK), 0);

        } else {
            //Them moi transaction
            message.append(StringUtils.getString(activity, R.string.TEXT_CONFIRM_DHTX_1),
                    BitmapUtil.getColor2(R.color.BLACK), 0);
            message.append(String.format(" %s - %s ", customer.staff.staffName, customer.staff.staffCode), BitmapUtil.getColor2(R.color.BLACK), 1);
            message.append(StringUtils.getString(activity, R.string.TEXT_CONFIRM_DHTX_2) + " ", BitmapUtil.getColor2(R.color.BLACK), 0);
            if (!StringUtils.isNullOrEmpty(customer.customer.houseNumber) && !StringUtils.isNullOrEmpty(customer.customer.street)) {
                message.append(customer.customer.houseNumber + " - " + customer.customer.street, BitmapUtil.getColor2(R.color.BLACK), 1);
            } else if (!StringUtils.isNullOrEmpty(customer.customer.houseNumber) && StringUtils.isNullOrEmpty(customer.customer.street)) {
                message.append(customer.customer.houseNumber + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), 1);
            } else if (StringUtils.isNullOrEmpty(customer.customer.houseNumber) && !StringUtils.isNullOrEmpty(customer.customer.street)) {
                message.append(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + customer.customer.street, BitmapUtil.getColor2(R.color.BLACK), 1);
            }
            message.append(" " + StringUtils.getString(activity, R.string.TEXT_CONFIRM_DHTX_3), BitmapUtil.getColor2(R.color.BLACK), 0);
            positiveText.append(StringUtils.getString(activity, R.string.TEXT_CONFIRM_DHTX_0), BitmapUtil.getColor2(R.color.BLACK), 0);
        }
        // Agree sends ACTION_FIRST back through onItemClick, where prepareCustomerDto runs;
        // Deny sends ACTION_SECOND, which only redraws the rows.
        ViewUtils.showConfirmDialog(this, activity, message.build(), StringUtils.getString(activity, R.string.TEXT_AGREE),
                ACTION_FIRST, StringUtils.getString(activity, R.string.TEXT_DENY), ACTION_SECOND, customer);
    }

    /**
     * The next page is requested only while fewer rows are loaded than totalCount: after page 1
     * with 20 of 45 rows, page becomes 2 and is loaded. Its reply appends in onDataEvent.
     */
    @Override
    public void onItemSelected3(View view, Object data) {
        //load more on scroll
        if (pageData != null
                && pageData.customerList.size() < pageData.totalCount) {
            page += 1;
            loadPage(page);
        }
    }

    /**
     * Row actions from the adapter: ACTION_FIRST opens customer detail, while ACTION_SECOND asks
     * to toggle the exception order date, and only with a network connection, loaded page data and
     * a non-null customer.
     */
    @Override
    public void onItemSelected2(int action, View v, Object data) {
        CustomerDetailModel customer = (CustomerDetailModel) data;
        switch (action) {
            case ACTION_FIRST:
                openCustomerDetail(customer.customer.getCustomerId(), customer.routingId);
                break;
            case ACTION_SECOND:
                if (ViewUtils.isNetworkAvailable()) {
                    if (pageData != null && customer.customer != null) {
                        showConfirmDialog(customer);
                    }
                } else {
                    activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_NOTIFY_NETWORK_DISABLE));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the customer id and routing id as action 69 through executeAfterRequest.
     */
    private void openCustomerDetail(String customerId, long routingId) {
        Bundle bundle = new Bundle();
        bundle.putString("CUSTOMER_ID", customerId);
        bundle.putLong("ROUTING_ID", routingId);
        executeAfterRequest(bundle, 69, ActionRouter.getInstance());
    }

    /**
     * Spinner callbacks also fire for setAdapter and setSelection calls made in code, so each
     * branch reloads only when the position differs from the stored index.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == salesmanSpinner) {
            if (salesmanIndex != salesmanSpinner.getSelectedItemPosition()) {
                customerName = customerNameEdit.getText().toString().trim();
                // A new salesman resets the route to today's weekday; routeIndex is updated before
                // setSelection so the route branch sees no change and page 1 is loaded only once.
                routeIndex = DateUtils.getCurrentDayOfWeekIndex();
                routeSpinner.setSelection(routeIndex);
                salesmanIndex = salesmanSpinner.getSelectedItemPosition();
                staffId = spinnerData.staffs.get(salesmanSpinner.getSelectedItemPosition()).id;
                loadPage(1);

            }
        } else if (parent == routeSpinner) {
            if (routeIndex != routeSpinner.getSelectedItemPosition()) {
                customerName = customerNameEdit.getText().toString().trim();
                routeIndex = routeSpinner.getSelectedItemPosition();
                routeSpinner.setSelection(routeIndex);
                salesmanIndex = salesmanSpinner.getSelectedItemPosition();

                // Same reconciliation as in loadPage; the staffId lookup and reload run only for a
                // position inside spinnerData.staffs, so no request goes out when the staff list
                // is missing or empty.
                if (salesmanIndex == -1) {
                    salesmanIndex = savedSalesmanIndex;
                } else {
                    savedSalesmanIndex = salesmanIndex;
                }
                if (spinnerData != null && salesmanIndex >= 0 && salesmanIndex <= spinnerData.staffs.size() - 1) {
                    staffId = spinnerData.staffs.get(salesmanIndex).id;
                    loadPage(1);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        return;

    }


    /**
     * Handles replies by action code: 66 brings the staff list, 67 a customer page, and 48 the
     * result of the exception order date update.
     */
    @Override
    public void onDataEvent(AppMessage message) {
        switch (message.getContext().action) {
            case 66:
                spinnerData = (ShopStaffInfo) message.getData();
                // With a missing or empty staff list the spinner is cleared and disabled and
                // staffId becomes empty; page 1 is still requested in both cases.
                if (spinnerData != null && spinnerData.staffs.size() > 0) {
                    salesmanSpinner.setEnabled(true);
                    populateSalesmanSpinner();
                } else {
                    StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, new String[0]);
                    salesmanSpinner.setAdapter(spinnerAdapter);
                    salesmanSpinner.setEnabled(false);
                    staffId = "";
                    activity.closeProgressDialog();
                }
                loadPage(1);
                break;
            case 67:
                CustomerInfoDto dto = (CustomerInfoDto) message.getData();
                // The first reply is kept as pageData itself. Later page-1 replies reset
                // totalCount, empty the list and drop the adapter so refreshList builds a fresh
                // one; other pages append their rows.
                if (pageData == null) {
                    pageData = dto;
                } else {
                    if (page == 1) {
                        pageData.totalCount = dto.totalCount;
                        pageData.customerList.clear();
                        adapter = null;
                    }
                    pageData.customerList.addAll(dto.customerList);
                }
                if (pageData.customerList != null) {
                    refreshList();
                }

                // updateListVisibility gets the merged row count, and the dialog opened by
                // loadPage or loadRoutes is closed here.
                updateListVisibility(customerListView, pageData.customerList.size());
                activity.closeProgressDialog();
                break;
            case 48:
                // After the update the list is emptied and redrawn, isSendingAction is cleared,
                // page 1 is requested again, and the visit log prepared in prepareCustomerDto is
                // saved.
                activity.closeProgressDialog();
                pageData.customerList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                activity.isSendingAction = false;
                loadPage(1);
                saveVisitRecord();
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage message) {
        super.onErrorEvent(message);

    }

    @Override
    protected void receiveBroadcast(int eventType, Bundle data) {
        switch (eventType) {
            // Resets the screen: empties the shown rows, clears the name filter, returns the route
            // to today and refetches the staff list, whose reply loads page 1; page stays -1 until
            // loadPage sets it.
            case 9: {
                if (pageData != null) {
                    pageData.customerList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                page = -1;
                customerNameEdit.setText("");
                routeIndex = DateUtils.getCurrentDayOfWeekIndex();
                routeSpinner.setSelection(DateUtils.getCurrentDayOfWeekIndex());
                customerName = "";
                loadRoutes();//reload danh sach NVBH
                break;
            }
            // Shows the search panel when it is gone and hides it otherwise; nothing happens when
            // the layout has no such panel.
            case 135: {
                if (searchView != null) {
                    if (searchView.getVisibility() == View.GONE) {
                        searchView.setVisibility(View.VISIBLE);
                    } else {
                        searchView.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Search runs only when a staff list is loaded and takes the name, route and salesman
            // from the controls. The refreshList after loadPage redraws the current rows while the
            // request is still running.
            case R.id.id_tv_search:
                //Search Display in listView
                if (spinnerData != null && spinnerData.staffs != null && spinnerData.staffs.size() > 0) {
                    customerName = customerNameEdit.getText().toString().trim();
                    routeIndex = routeSpinner.getSelectedItemPosition();
                    staffId = spinnerData.staffs.get(salesmanSpinner.getSelectedItemPosition()).id;
                    ViewUtils.hideKeyboard(activity);
                    loadPage(1);
                    if (pageData != null) refreshList();
                }
                break;
            case R.id.id_tv_close:
                //Close Search Panel
                ViewUtils.hideKeyboard(this.getActivity());
                searchView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Thuc hien cac event tren control item trong listview
     */
    @Override
    public void onItemClick(int eventType, View v, Object data) {
        // Event 133 repeats a tap on the search button; the base class handler is called after
        // every case, handled or not.
        switch (eventType) {
            case ACTION_FIRST:
                if (data != null) {
                    CustomerDetailModel customer = (CustomerDetailModel) data;
                    prepareCustomerDto(customer);
                }
                break;
            case ACTION_SECOND:
                adapter.notifyDataSetChanged();
                break;
            case 133:
                this.onClick(searchButton);
                break;

            default:
                break;
        }
        super.onItemClick(eventType, v, data);
    }

    /**
     * Makes the base fragment show its header.
     */
    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }
}
