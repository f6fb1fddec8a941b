/*
 * Shows a paged list of customers for one staff member and weekday, filtered by a staff spinner
 * and a weekday spinner, and opens a visit-detail dialog when a row is clicked. Arguments choose
 * the staff owner and group, and the signed-in user's profile fills them in when no owner is
 * given. On first view the staff list is requested (action 187); its reply fills the staff spinner
 * and sends the first customer page request (action 188). Each page reply either replaces or
 * extends the cached page, then rebuilds or refreshes the adapter and clears the loading flags.
 * Drawing the last row asks for the next page of 20 while more remain, and spinner changes or the
 * group-changed broadcast go back to page 1 and ask for a fresh total.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.CustomerItemView;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.RouteList;
import com.jalrolix.function.dto.view.VisitReport;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.List;

public class CustomerNotPsdsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, PageSelectListener, ItemClickListener {

    public static final String TAG = CustomerNotPsdsFragment.class.getName();
    private View rootView;
    private LinearLayout closeLayout;
    /**
     * Page data gathered so far; its customers list grows as later pages are appended, and
     * totalCount comes from the first reply or from any reply that asked for a fresh total.
     */
    private VisitReport customerPage;
    private KpiReport visitInfo;
    /**
     * Null means refreshCustomerList must build a new adapter and redraw the summary line; it is
     * cleared when the view is destroyed and when a fresh total arrives.
     */
    private CustomerListAdapter customerAdapter;
    private AbstractAlertDialog visitDialog;
    /**
     * Kept at click time so the later visit-detail reply (action 180) can be shown with the row
     * that asked for it.
     */
    private VisitReport.VisitListener selectedCustomer;
    /**
     * Reply of action 187; selectedStaffIndex indexes into its staffList and must stay within it.
     */
    private RouteList staffList;
    private Spinner routeSpinner;
    private Spinner staffSpinner;
    private View footerView;
    private SwipeRefreshLayout refreshLayout;
    private ListView customerListView;
    // action code sent when a customer row is clicked
    private int customerClickCode = 6;
    /**
     * One-based page counter; the request offset is (pageNumber - 1) * 20, so page 3 reads from
     * offset 40.
     */
    private int pageNumber = 1;
    private String staffOwnerId;
    private String staffGroupId;
    /**
     * True until the first customer page arrives; onCreateView uses it to choose between a new
     * request and rebinding cached data when the view is recreated.
     */
    private boolean needsInitialLoad = true;
    /**
     * When true, the next request asks for the total, and its reply replaces the list instead of
     * appending to it.
     */
    private boolean needTotalPage = true;
    /**
     * Blocks a second next-page request while one is in flight; it starts true, so no paging is
     * attempted before the first page reply clears it.
     */
    private boolean isLoadingPage = true;
    private int selectedStaffIndex = 0;
    private String staffName;
    TextView summaryText;
    DMSButtonWhite closeButton;

    // Index of the selected weekday; the last entry stands for all days
    private int selectedDayIndex = 7;

    private LinearLayout searchLayout;
    /**
     * Time of the last accepted customer click, in the elapsedRealtime clock, used for the
     * one-second debounce.
     */
    private long lastClickTime = 0;
    private String[] staffNames;
    /**
     * Spinner positions map one to one onto this array, so selectedDayIndex 7 is the ALL entry.
     */
    private String[] weekdayNames = {
            DateUtils.getString(R.string.TEXT_MONDAY),
            DateUtils.getString(R.string.TEXT_TUESDAY),
            DateUtils.getString(R.string.TEXT_WEDNESDAY),
            DateUtils.getString(R.string.TEXT_THURSDAY),
            DateUtils.getString(R.string.TEXT_FRIDAY),
            DateUtils.getString(R.string.TEXT_SATURDAY),
            DateUtils.getString(R.string.TEXT_SUNDAY),
            DateUtils.getString(R.string.ALL)};

    /**
     * The bundle may carry staffOwnerId, staffGroupId and staffName, which onCreate reads.
     */
    public static CustomerNotPsdsFragment newInstance(Bundle bundle) {
        CustomerNotPsdsFragment f = new CustomerNotPsdsFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readArguments();
    }

    /**
     * Needs arguments to be set, as newInstance does. When staffOwnerId is missing or empty, both
     * owner and group come from the user profile, so a group id passed without an owner id is
     * replaced. Broadcast 9 calls this again to pick up new values.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        staffOwnerId = bundle.getString("staffOwnerId", "");
        staffGroupId = bundle.getString("staffGroupId", "");
        staffName = bundle.getString("staffName", "");
        if (StringUtils.isNullOrEmpty(staffOwnerId)) {
            staffOwnerId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
            staffGroupId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffGroupId);
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter makes the next refreshCustomerList, after the view is recreated,
        // build a fresh adapter on the new ListView and redraw the summary.
        customerAdapter = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                R.layout.layout_customer_not_psds_in_month, container, false);
        // The view returned by the base class, not the inflated group, is the one initViews
        // searches for its children.
        View rootView = super.onCreateView(inflater, viewGroup, savedInstanceState);
        if (StringUtils.isNullOrEmpty(staffName)) {
            setTitle(DateUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH_SALE));
        } else {
            setTitle((DateUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH) + " " + DateUtils.getString(R.string.TEXT_OF_GROUP) + " " + staffName));
        }
        initViews(rootView);
        // On first creation the staff list is fetched. When the view is recreated, the cached
        // staff list and page are rebound instead; restoring the same staff position makes
        // onItemSelected see no change, so no request is sent.
        if (needsInitialLoad) {
            requestStaffList();
        } else {
            if (staffList != null && staffList.staffList.size() > 0) {
                bindStaffSpinner();
                staffSpinner.setSelection(selectedStaffIndex);
            }
            refreshCustomerList();
        }
        return rootView;
    }

    private void initViews(View view) {
        footerView = view.findViewById(R.id.footer);
        // The footer starts hidden.
        footerView.setVisibility(View.GONE);
        summaryText = (TextView) view.findViewById(R.id.tv_customer_not_sale);

        staffSpinner = (Spinner) view.findViewById(R.id.spNVBH);
        staffSpinner.setOnItemSelectedListener(this);
        staffSpinner.setVisibility(View.VISIBLE);

        closeButton = (DMSButtonWhite) view.findViewById(R.id.id_tv_close);
        closeButton.setOnClickListener(this);

        searchLayout = (LinearLayout) view.findViewById(R.id.viewSearch);
        routeSpinner = (Spinner) view.findViewById(R.id.spTuyen);
        routeSpinner.setOnItemSelectedListener(this);

        // The weekday spinner is filled from weekdayNames, so each position is also an index into
        // that array.
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, weekdayNames);
        dayAdapter
                .setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        routeSpinner.setAdapter(dayAdapter);
        // Starting on the last entry matches the initial selectedDayIndex of 7, so the first
        // selection callback sees no change and sends no request.
        routeSpinner.setSelection(weekdayNames.length - 1);

        customerListView = (ListView) view.findViewById(R.id.tbCustomer);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_list);
        refreshLayout.setProgressViewOffset(false, 0, 200);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1.5 s delay the adapter is only redrawn from cached data, with no new
                // request. Pull-to-refresh does nothing more when no page has arrived, and the
                // spinner is stopped either way.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (customerPage != null) {
                            refreshCustomerList();
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);
        setListView(customerListView);

        // When sale columns are switched off, those two header columns are hidden; each lookup is
        // null-checked, so a layout without that view is skipped.
        if (GlobalInfo.getInstance().getShowSaleColumns() == 0) {
            View saleMonthAgoView = view.findViewById(R.id.tvSaleMonthAgo);
            if (saleMonthAgoView != null) {
                saleMonthAgoView.setVisibility(View.GONE);
            }
            View dateOrderEndView = view.findViewById(R.id.tvDateOrderEnd);
            if (dateOrderEndView != null) {
                dateOrderEndView.setVisibility(View.GONE);
            }
        }
        // With routing off, the weekday spinner and its header are hidden, so the user cannot
        // change selectedDayIndex from the spinner.
        if (GlobalInfo.getInstance().getIsRouting() == 0) {
            View mInputPlanView = view.findViewById(R.id.tvLineHeader);
            if (mInputPlanView != null)
                mInputPlanView.setVisibility(View.GONE);

            mInputPlanView = view.findViewById(R.id.spTuyen);
            if (mInputPlanView != null)
                mInputPlanView.setVisibility(View.GONE);
        }

        rootView = view;
    }


    /**
     * staffNames is built parallel to staffList.staffList, so a spinner position is the same index
     * requestCustomerList uses to pick the staffId.
     */
    private void bindStaffSpinner() {
        staffNames = new String[staffList.staffList.size()];
        int n = staffList.staffList.size();
        for (int i = 0; i < n; i++) {
            staffNames[i] = staffList.staffList.get(i).staff.staffName;
        }

        ArrayAdapter<String> staffAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, staffNames);
        staffAdapter
                .setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        staffSpinner.setAdapter(staffAdapter);
    }

    // Maps a weekday name to its short visit plan code; "all" maps to an empty string
    private String toVisitPlanCode(String day) {
        // Compares against the same localized strings that fill weekdayNames, so the input must
        // come from that array. For example the Wednesday label maps to TEXT_T4. A string that
        // matches no label also yields the empty code.
        String weekday = "";
        if (day.equals(DateUtils.getString(R.string.TEXT_MONDAY))) {
            weekday = DateUtils.getString(R.string.TEXT_T2);
        } else if (day.equals(DateUtils.getString(R.string.TEXT_TUESDAY))) {
            weekday = DateUtils.getString(R.string.TEXT_T3);
        } else if (day.equals(DateUtils.getString(R.string.TEXT_WEDNESDAY))) {
            weekday = DateUtils.getString(R.string.TEXT_T4);
        } else if (day.equals(DateUtils.getString(R.string.TEXT_THURSDAY))) {
            weekday = DateUtils.getString(R.string.TEXT_T5);
        } else if (day.equals(DateUtils.getString(R.string.TEXT_FRIDAY))) {
            weekday = DateUtils.getString(R.string.TEXT_T6);
        } else if (day.equals(DateUtils.getString(R.string.TEXT_SATURDAY))) {
            weekday = DateUtils.getString(R.string.TEXT_T7);
        } else if (day.equals(DateUtils.getString(R.string.TEXT_SUNDAY))) {
            weekday = DateUtils.getString(R.string.TEXT_CN);
        } else if (day.equals(DateUtils.getString(R.string.ALL))) {
            weekday = "";
        }
        return weekday;
    }

    /**
     * The reply arrives as action 187 in onDataEvent, which then calls requestCustomerList. The
     * progress dialog is therefore left open until the customer page reply or an error closes it.
     */
    private void requestStaffList() {
        if (!activity.isProgressShowing())
            activity.showProgressDialog();
        Bundle data = new Bundle();
        data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        data.putString("staffOwnerId", staffOwnerId);
        data.putString("staffGroupId", staffGroupId);
        data.putBoolean("ORDER", false);
        executeRequest(data, 187, ActionRouter.getInstance());
    }

    /**
     * Builds the query from the current day, staff and page state; the reply arrives as action
     * 188.
     */
    private void requestCustomerList() {
        if (!activity.isProgressShowing())
            activity.showProgressDialog(getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("shopId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        bundle.putString("staffOwnerId", staffOwnerId);
        bundle.putString("staffGroupId", staffGroupId);
        // An index past the array sends an empty plan, the same as choosing all days.
        if (weekdayNames == null || selectedDayIndex >= weekdayNames.length) {
            bundle.putString("VISIT_PLAN", "");
        } else {
            bundle.putString("VISIT_PLAN",
                    toVisitPlanCode(weekdayNames[selectedDayIndex]));
        }
        // With no staff loaded, an empty staffId is sent.
        if (staffList == null || staffList.staffList == null
                || staffList.staffList.size() <= 0) {
            bundle.putString("staffId", "");
        } else {
            // selectedStaffIndex must be a valid position; broadcast 9 resets it to 0 before a new
            // staff list is requested.
            bundle.putString("staffId", String.valueOf(staffList.staffList.get(selectedStaffIndex).staff.staffId));
        }
        bundle.putBoolean("GET_TOTAL_PAGE", needTotalPage);
        // For example pageNumber 2 sends " limit 20 offset 20".
        bundle.putString("page", " limit 20 offset " + ((pageNumber - 1) * 20));
        executeRequest(bundle, 188, ActionRouter.getInstance());
    }

    /**
     * Needs customerPage to be set. The adapter wraps customerPage.customers directly, so later
     * appends to that list show after notifyDataSetChanged without a rebuild. The summary with
     * totalCount is drawn only when the adapter is rebuilt, which happens after a fresh total.
     */
    private void refreshCustomerList() {
        if (customerAdapter == null) {
            customerAdapter = new CustomerListAdapter(activity, 0,
                    customerPage.customers, this);
            customerListView.setAdapter(customerAdapter);
            SpannableBuilder builder = new SpannableBuilder();
            builder.append(DateUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS) + " ",
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            builder.append(customerPage.totalCount + "",
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            builder.append(" " + DateUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS2),
                    BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            summaryText.setText(builder.build());
        }
        customerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataEvent(AppMessage message) {
        switch (message.getContext().action) {
            // staff list
            case 187: {
                // Whether the staff list is empty or not, the customer list is requested; with no
                // staff it goes out with an empty staffId.
                staffList = (RouteList) message.getData();
                if (staffList != null && staffList.staffList.size() > 0) {
                    bindStaffSpinner();
                } else {
                    StringSpinnerAdapter staffSpinnerAdapter = new StringSpinnerAdapter(
                            activity, R.layout.simple_spinner_item,
                            new String[]{});
                    staffSpinner.setAdapter(staffSpinnerAdapter);
                    staffSpinner.setBackgroundResource(R.drawable.spinner_selector);
                }
                requestCustomerList();
                break;
            }

            // customer page
            case 188: {
                // The first reply is kept as is; later replies either reset the list or append to
                // it.
                VisitReport temp = (VisitReport) message.getData();
                if (customerPage == null) {
                    customerPage = temp;
                } else {
                    // A fresh total clears the existing list in place, which is the same list
                    // object the old adapter holds. The adapter is then nulled so
                    // refreshCustomerList builds a new one and shows the new count.
                    if (needTotalPage) {
                        customerPage.totalCount = temp.totalCount;
                        customerPage.customers.clear();
                        customerAdapter = null;
                    }
                    // Appends the next page; for example the reply for page 2 adds rows 21 to 40
                    // after the first 20.
                    customerPage.customers.addAll(temp.customers);
                }

                if (customerPage.customers != null)
                    refreshCustomerList();

                // Shows the list when it has rows, otherwise the no-data layout.
                if (customerAdapter != null) {
                    updateListVisibility(customerListView, customerAdapter.getCount());
                }
                // Clearing the flags only after the page is shown lets the next last-row draw
                // request the following page.
                needsInitialLoad = false;
                needTotalPage = false;
                isLoadingPage = false;
                activity.closeProgressDialog();
                break;
            }
            // visit details of a customer
            case 180: {
                // The detail reply is paired with the customer remembered when the row was
                // clicked.
                visitInfo = (KpiReport) message.getData();
                showVisitDialog(visitInfo, selectedCustomer);
                break;
            }
            default:
                super.onDataEvent(message);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage message) {
        super.onErrorEvent(message);
        if (message.getContext().action == 188 && isLoadingPage && pageNumber > 1) {
            pageNumber--;
            isLoadingPage = false;
        }
        activity.closeProgressDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void updateListVisibility(ListView table, int number) {
        if (number > 0) {
            noDataLayout.setVisibility(View.GONE);
            table.setVisibility(View.VISIBLE);
        } else if (number == 0) {
            table.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            scrollTopLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemSelected3(View view, Object item) {
        // load page
        if (pageNumber * 20 <= customerPage.totalCount
                && customerPage.totalCount > customerAdapter.getCount()) {
            if (!isLoadingPage) {
                pageNumber++;
                isLoadingPage = true;
                requestCustomerList();
            }
        }
    }

    @Override
    public void onItemSelected2(int position, View view, Object item) {
    }

    @Override
    public void onItemClick(int action, View view, Object obj) {
        if (action == 191) {
            // hide visitDialog
            if (visitDialog != null)
                visitDialog.cancel();
        } else if (action == customerClickCode) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            } else {
                lastClickTime = SystemClock.elapsedRealtime();
            }
            selectedCustomer = (VisitReport.VisitListener) obj;
            requestVisitDetail((VisitReport.VisitListener) obj);
        }
    }

    /**
     * The reply arrives as action 180 and opens the visit dialog.
     */
    private void requestVisitDetail(VisitReport.VisitListener visitListener) {
        Bundle bundle = new Bundle();
        bundle.putString("staffId", visitListener.staffId);
        bundle.putString("INTENT_CUSTOMER_ID", visitListener.customerId);
        bundle.putInt("INTENT_ROUTING_ID", visitListener.routingId);
        executeRequest(bundle, 180, ActionRouter.getInstance());
    }

    @Override
    protected void receiveBroadcast(int actionEventCode, Bundle data) {
        switch (actionEventCode) {
            // group or staff changed
            case 9:
                if (isVisible()) {
                    readArguments();

                    selectedDayIndex = 7;
                    routeSpinner.setSelection(selectedDayIndex);

                    selectedStaffIndex = 0;

                    pageNumber = 1;
                    needTotalPage = true;

                    requestStaffList();
                }
                break;
            // search button on the menu bar
            case 135:
                // Each press toggles the search panel between shown and hidden.
                if (!AppConfig.isMockEnabled()) {
                    if (searchLayout != null) {
                        if (searchLayout.getVisibility() == View.GONE) {
                            searchLayout.setVisibility(View.VISIBLE);
                        } else {
                            searchLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (searchLayout != null) {
                        if (searchLayout.getVisibility() == View.GONE) {
                            searchLayout.setVisibility(View.VISIBLE);
                        } else {
                            searchLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                super.receiveBroadcast(actionEventCode, data);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent == routeSpinner && parent.getSelectedItemPosition() != selectedDayIndex) {
            selectedDayIndex = parent.getSelectedItemPosition();
            pageNumber = 1;
            needTotalPage = true;
            requestCustomerList();
        } else if (parent == staffSpinner
                && parent.getSelectedItemPosition() != selectedStaffIndex) {
            selectedStaffIndex = parent.getSelectedItemPosition();
            pageNumber = 1;
            needTotalPage = true;
            requestCustomerList();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Holds the fragment's customer list itself, not a copy, so rows appended in onDataEvent
     * appear on the next redraw.
     */
    class CustomerListAdapter extends ArrayAdapter<VisitReport.VisitListener> {
        private List<VisitReport.VisitListener> customers;
        private Context context;
        private CustomerNotPsdsFragment fragment;

        public CustomerListAdapter(Context context, int position,
                                   List<VisitReport.VisitListener> objects, CustomerNotPsdsFragment fragment) {
            super(context, position, objects);
            this.context = context;
            this.customers = objects;
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CustomerItemView item;
            if (view == null) {
                // New rows carry customerClickCode, so their clicks reach onItemClick with that
                // action.
                item = new CustomerItemView(context, customerClickCode);
            } else {
                item = (CustomerItemView) view;
            }
            item.setClickable(true);
            item.bind(position, customers.get(position), true);
            item.setListener(CustomerNotPsdsFragment.this);

            // for load customer page..
            if (position >= getCount() - 1 && fragment != null) {
                fragment.onItemSelected3(null, null);
            }
            return item;
        }
    }

    /**
     * The fragment is set as the popup listener so that its close action 191 cancels the dialog,
     * which is kept in visitDialog for that purpose.
     */
    private void showVisitDialog(KpiReport visitInfo, VisitReport.VisitListener visit) {
        CustomerVisitPopup popup = new CustomerVisitPopup(activity, visitInfo, visit);
        popup.setListener(this);

        String title = DateUtils.getString(R.string.TEXT_OF_VISITS2);
        visitDialog = new AbstractAlertDialog(activity, this, title, -1, -2);
        visitDialog.visitCustomerLayout.setVisibility(View.VISIBLE);
        visitDialog.closeTextView.setVisibility(View.GONE);

        // The code and name line is filled only when at least one of the two is non-null.
        if (visit.customerCode != null || visit.customerName != null) {
            visitDialog.customerNameView.setText("(" + visit.customerCode + " - " + visit.customerName + ")");
            visitDialog.customerNameView.setSelected(true);
        }

        visitDialog.visitNumberView.setText(visit.visitCount + " " + getString(R.string.TEXT_OF_VISITS_2));
        visitDialog.visitNumberView.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
        visitDialog.visitNumberView.setTypeface(null, Typeface.NORMAL);

        // disable cancel on touch outside
        visitDialog.setCanceledOnTouchOutside(false);

        visitDialog.setMainView(popup.popupView);
        visitDialog.show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_tv_close:
                searchLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }
}
