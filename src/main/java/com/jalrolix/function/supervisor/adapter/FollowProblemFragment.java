/*
 * Shows a paged list of followed problems, with filters for staff, status, problem type, customer
 * and a date range. Each request goes out through executeRequest with a numeric action code, and
 * the answer comes back in onDataEvent under the same code: 80 fills noteList and the spinners, 94
 * fills the customer picker, 209 opens the detail dialog, and 102 and 214 ask for the detail
 * again. The filter strings feed loadProblems. needReload decides whether a page-80 answer
 * replaces or extends noteList, and isLoadingMore guards paging for both the list and the picker.
 * The spinners only get their lists after a response carries filterData, so spinner-based actions
 * depend on that first load.
 */
package com.jalrolix.function.supervisor.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.view.CustomerPage;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.NoteListDto;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.dto.view.SupervisorData;
import com.jalrolix.function.dto.view.SelectItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List of followed problems with search filters.
 */
public class FollowProblemFragment extends BaseFragment implements View.OnTouchListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, PageSelectListener,
        CustomerSearchPopup.PageLoader {

    /**
     * These two values go to CustomerSearchPopup and come back as action types in onItemClick: 1
     * starts a new customer search and 2 reports a chosen customer. PAGE_FIRST_ACTION also seeds
     * customerPage when the picker opens.
     */
    private static final int PAGE_FIRST_ACTION = 1;
    private static final int PAGE_NEXT_ACTION = 2;
    /**
     * Passed to FollowProblemDetailView.setPosition when the detail dialog is first built in
     * showDetailDialog.
     */
    private static final int DEFAULT_CHOICE_LIMIT = 8;
    private static final int STATE_IDLE = 1;
    private static final int STATE_BUSY = 2;

    //for alert dialog callback
    public static final int ACTION_UPDATE = 3;
    /**
     * Passed as the deny choice in confirmUpdateDone; onItemClick handles it like ACTION_RETRY,
     * reloading page 1 with needReload set so the list is replaced.
     */
    public static final int ACTION_REFRESH = 4;
    /**
     * onItemClick sends the item through updateFeedback with pendingUpdate set, so the list
     * reloads once the detail answer (209) arrives.
     */
    public static final int ACTION_SHOW_DETAIL = 5;
    public static final int ACTION_RETRY = 6;
    /**
     * Carries a FeedbackDetailDto to requestProblemDetail, whose answer comes back as action 214.
     */
    public static final int ACTION_DETAIL_REQUEST = 7;

    public static final String TAG = FollowProblemFragment.class.getName();

    TextView textTotalCount;

    DMSButtonWhite buttonClose;
    DMSButtonWhite buttonSearch;

    ListView listFollowProblem;
    LinearLayout layoutNoResult;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Saved in onPause and restored in refreshList, but only when a new adapter is built, so the
     * scroll position returns after the view is recreated.
     */
    public Parcelable listState;
    ImageView imageMap1;
    ImageView imageMap2;
    View rootView;
    /**
     * Holds every page loaded so far: items grows by each page, and totalCount from the server
     * decides in onItemSelected3 whether another page is requested.
     */
    public NoteListDto noteList;

    /**
     * customerPicker and customerDialog are built again on each showCustomerPicker; the dialog is
     * shown only when the first action-94 answer arrives.
     */
    CustomerSearchPopup customerPicker;
    AbstractAlertDialog customerDialog;
    /**
     * Holds the customers of the picker's current page and the code being searched; after the
     * first answer the same customers list is cleared and refilled for each page.
     */
    CustomerPage problemSearchFilter;
    /**
     * Set when a customer is picked (PAGE_NEXT_ACTION) and cleared by onTouch when the customer
     * field is empty; searchProblems takes the filter value from its code, or from its name when
     * the code is empty.
     */
    CustomerDto selectedCustomer;
    /**
     * Built once on first use and reused, with only its bound data replaced each time.
     */
    AbstractAlertDialog detailDialog;
    FollowProblemDetailView detailView;
    /**
     * The row whose detail is being handled; the 102 and 214 answers ask for its detail again
     * through requestFeedbackDetail.
     */
    FeedbackDto selectedFeedback;
    LinearLayout layoutContainer;
    /**
     * Set before an update request; the next action-209 answer clears it and reloads page 1, so
     * the list reflects the changed status.
     */
    private boolean pendingUpdate;
    private LinearLayout layoutHeader;
    LinearLayout layoutFilter;
    LinearLayout layoutSearch;
    private FloatingActionButton fabAddNote;
    private FollowProblemAdapter problemAdapter;
    private boolean isFetching;
    /**
     * Shared by list paging and picker paging; it is set before a request and cleared on actions
     * 80 and 94 and in onErrorEvent, which blocks duplicate next-page requests.
     */
    private boolean isLoadingMore;

    /**
     * When true, the next action-80 answer clears noteList.items, takes the new totalCount and
     * drops the adapter instead of appending.
     */
    private boolean needReload;

    Spinner spinnerStaff;
    DMSEditTextClearable editCustomerCode;
    Spinner spinnerStatus;

    DMSEditTextDatePicker editStartDate;
    DMSEditTextDatePicker editEndDate;
    Spinner spinnerTypeProblem;

    Button btnSearch;
    /**
     * list of seller.
     */
    private List<SelectItem> staffList = null;
    /**
     * state list.
     */
    private List<SelectItem> statusList = null;

    private List<SelectItem> problemTypeList = null;

    /**
     * Current filters read by loadProblems; an empty string means the key is left out of the
     * request bundle entirely.
     */
    private String staffId = "";
    private String state = "";
    private String typeProblem = "";
    private String customerCode = "";
    private String fromDate = "";
    private String toDate = "";
    /**
     * Text searched inside the customer picker; customerCode is separate and is the value sent
     * with the problem list request.
     */
    private String customerCodeFilter = "";

    /**
     * Last chosen spinner positions. onItemSelected reloads only when the new position differs,
     * and setupSpinners reapplies them after rebuilding the adapters.
     */
    private int selectedStaffIndex = 0;
    /**
     * page no.
     */
    private int page = -1;
    /**
     * page no. of the customer picker.
     */
    private int customerPage = 1;
    /**
     * Total customers for the picker; -1 means unknown, and the next action-94 answer fills it in.
     * hasMorePages compares it with the picker adapter's count.
     */
    private int totalCount = -1;
    private int selectedStatusIndex = 0;

    private int selectedTypeIndex = 0;

    /**
     * Arguments go on through setArguments so they survive the fragment being recreated.
     */
    public static FollowProblemFragment newInstance(Bundle bundle) {
        FollowProblemFragment f = new FollowProblemFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needReload = false;
        // Starts with an empty CustomerPage, so the action-94 handler can read and fill its
        // customers list.
        problemSearchFilter = new CustomerPage();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int res = R.layout.fo_layout_follow_problem_list_view;

        ViewGroup v = (ViewGroup) inflater.inflate(res, container, false);

        // The base class receives the inflated layout and returns the view that bindViews searches
        // and that is returned; rootView keeps the inflated layout itself for the header lookup in
        // bindViews.
        View view = super.onCreateView(inflater, v, savedInstanceState);

        rootView = v;

        bindViews(view, inflater);
        setListView(listFollowProblem);

        setTitle(R.string.TEXT_FOLLOW_PROBLEM);

        // Rows kept from an earlier view are cleared and the adapter dropped, so refreshList
        // builds a new adapter bound to the newly found ListView.
        if (noteList != null && noteList.items.size() > 0) {
            noteList.items.clear();
            problemAdapter = null;
        }

        needReload = true;
        // First load: page 1, ask for the total count (1), and check_request_combobox true. The
        // answer also carries filterData for the spinners.
        loadProblems(1, 1, true);

        ViewUtils.hideKeyboard(getActivity());

        return view;
    }

    /**
     * bind views.
     */
    public void bindViews(View view, LayoutInflater inflater) {

        spinnerStaff = (Spinner) view.findViewById(R.id.spinnerStaffCode);
        spinnerStaff.setOnItemSelectedListener(this);

        editCustomerCode = (DMSEditTextClearable) view.findViewById(R.id.tvCustomerCode);
        editCustomerCode.setOnTouchListener(this);
        // The customer field is filled only from the picker, so its own clear button is turned
        // off.
        editCustomerCode.setClearButtonEnabled(false);

        textTotalCount = (TextView) view.findViewById(R.id.tv_customer_not_sale);

        layoutSearch = (LinearLayout) view.findViewById(R.id.viewSearch);
        buttonClose = (DMSButtonWhite) view.findViewById(R.id.id_tv_close);
        buttonSearch = (DMSButtonWhite) view.findViewById(R.id.id_tv_search);
        buttonClose.setOnClickListener(this);
        buttonSearch.setOnClickListener(this);

        spinnerStatus = (Spinner) view.findViewById(R.id.spinnerStatus);

        imageMap1 = (ImageView) view.findViewById(R.id.id_iv_map1);
        imageMap2 = (ImageView) view.findViewById(R.id.id_iv_map2);

        // layoutHeader is looked up only under this flag, and every later use of it in onDataEvent
        // sits under the same check.
        if (AppConfig.isMockEnabled()) {
            layoutHeader = (LinearLayout) view.findViewById(R.id.llHeader);
        }

        spinnerStatus.setOnItemSelectedListener(this);

        editStartDate = (DMSEditTextDatePicker) view.findViewById(R.id.edTN);
        editStartDate.setOnTouchListener(this);
        editEndDate = (DMSEditTextDatePicker) view.findViewById(R.id.edDN);
        editEndDate.setOnTouchListener(this);

        editEndDate.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

            @Override
            public void onDatePickerClick(View v) {
                ViewUtils.hideKeyboard(getActivity(), editEndDate);
                // Records on activity.currentDatePicker which field the dialog serves, then opens
                // the dialog seeded with the field's current text.
                activity.currentDatePicker = editEndDate;
                activity.showDatePickerDialog(0, editEndDate.getDateText().toString(), true);
            }

            // Left empty: clicks are taken only through onDatePickerClick.
            @Override
            public void setClickListener(View.OnClickListener l) {

            }
        });
        editEndDate.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_STOP);

        editStartDate.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

            @Override
            public void onDatePickerClick(View v) {
                ViewUtils.hideKeyboard(getActivity(), editStartDate);
                activity.currentDatePicker = editStartDate;
                activity.showDatePickerDialog(0, editStartDate.getDateText().toString(), true);
            }

            @Override
            public void setClickListener(View.OnClickListener l) {

            }
        });
        editStartDate.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_START);

        spinnerTypeProblem = (Spinner) view.findViewById(R.id.spinnerTypeProblem);
        spinnerTypeProblem.setOnItemSelectedListener(this);

        fabAddNote = (FloatingActionButton) view.findViewById(R.id.btAddNote);

        btnSearch = (Button) view.findViewById(R.id.btSearch);

        spinnerTypeProblem.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the spinner still handle the touch and open its drop-down
                // after the keyboard is hidden.
                ViewUtils.hideKeyboard(getActivity());
                return false;
            }
        });
        spinnerStaff.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        fabAddNote.setOnClickListener(this);

        listFollowProblem = (ListView) view.findViewById(R.id.listFollowProblem);
        layoutNoResult = (LinearLayout) view.findViewById(R.id.llNoResult);

        if (AppConfig.isMockEnabled()) {

            // The header row is inflated without a parent and added into the llHeader container of
            // the inflated layout.
            View temp = inflater.inflate(R.layout.fo_layout_follow_problem_list_header, null);

            ((LinearLayout) rootView.findViewById(R.id.llHeader)).addView(temp);
        }

        // Reattaches an adapter kept from before, so existing rows show without waiting for a
        // response.
        if (problemAdapter != null) {
            listFollowProblem.setAdapter(problemAdapter);
        }
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_list_follow_problem);
        // The refresh indicator is drawn from offset 0 down to 200 px.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 200);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // After a 1500 ms delay the list is only redrawn from the current noteList; no new
                // request is sent, and the indicator is then stopped.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshList();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1500L);

            }
        });

        // The drag handle may be missing from the layout, hence the null check; its click is sent
        // as broadcast 135, which receiveBroadcast turns into a show/hide of layoutSearch.
        View dragger = view.findViewById(R.id.imgDragger);
        if (dragger != null) {
            dragger.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // toggle the search panel
                    broadcastAction(135, new Bundle());
                }
            });
        }
    }

    /**
     * page is the page to fetch, load_total_count is 1 to ask for the total or 0 to skip it, and
     * check_request_combobox is passed through as is. The answer arrives as action 80.
     */
    private void loadProblems(int page, int load_total_count, boolean check_request_combobox) {
        // A customerCode kept from an earlier search is dropped once the field is emptied, so the
        // request no longer filters by customer.
        if (StringUtils.isNullOrEmpty(editCustomerCode.getText().toString())) {
            customerCode = "";
        }

        // Stored so that onErrorEvent can step back if a next-page request fails.
        this.page = page;
        activity.showProgressDialog();
        Bundle data = new Bundle();

        // Only non-empty filters are put in the bundle, which avoids sending empty keys.
        if (!StringUtils.isNullOrEmpty(fromDate)) {
            data.putString("FROM_DATE", fromDate);
        }
        if (!StringUtils.isNullOrEmpty(toDate)) {
            data.putString("TO_DATE", toDate);
        }
        if (!StringUtils.isNullOrEmpty(customerCode)) {
            data.putString("customerCode", customerCode);
        }
        if (!StringUtils.isNullOrEmpty(staffId)) {
            data.putString("staffId", staffId);
        }
        if (!StringUtils.isNullOrEmpty(state)) {
            data.putString("state", state);
        }
        if (!StringUtils.isNullOrEmpty(typeProblem)) {
            data.putString("typeProblem", typeProblem);
        }

        // Paging, the total-count flag and the user's staff, shop and group values from GlobalInfo
        // are sent on every request.
        data.putInt("page", page);
        data.putInt("GET_TOTAL_PAGE", load_total_count);
        data.putInt("staffOwnerId", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        data.putBoolean("check_request_combobox", check_request_combobox);
        data.putString("GROUP_ID", GlobalInfo.getInstance().getProfile().getUserInfo()
                .groupId);
        // request the problem list
        executeRequest(data, 80,
                ActionRouter.getInstance());
    }

    /**
     * getTotalPage true resets totalCount to -1, so the answer (action 94) stores the new total.
     */
    private void loadCustomerProblems(int page, boolean getTotalPage) {
        if (getTotalPage) {
            totalCount = -1;
        }

        isLoadingMore = true;

        activity.showProgressDialog();
        Bundle data = new Bundle();
        // The staff spinner's position indexes staffList; when an "All" entry sits at index 0,
        // choosing it sends an empty staffId.
        if (staffList.size() > 0) {
            data.putString("staffId", staffList.get(spinnerStaff.getSelectedItemPosition()).value);
        } else {
            data.putString("staffId", "");
        }
        data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        data.putInt("page", page);
        data.putBoolean("GET_TOTAL_PAGE", getTotalPage);
        data.putString("customerCode", customerCodeFilter);
        // The searched code is also kept on problemSearchFilter, which is the object later passed
        // to the picker.
        problemSearchFilter.customerCode = customerCodeFilter;
        data.putString("GROUP_ID", GlobalInfo.getInstance().getProfile().getUserInfo()
                .groupId);
        // request the customer list for the picker
        executeRequest(data, 94,
                ActionRouter.getInstance());
    }

    /**
     * refresh list adapter.
     */
    public void refreshList() {
        // A new adapter is created only after noteList was reset (adapter set to null); later
        // pages just notify the existing adapter.
        if (problemAdapter == null) {
            problemAdapter = new FollowProblemAdapter(activity,
                    noteList.items, this);
            listFollowProblem.setAdapter(problemAdapter);
            // The count label shows the server total and falls back to the number of held rows
            // when that total is 0. For example, a total of 0 with 5 rows shows "5".
            textTotalCount.setText(noteList.totalCount + "");
            if (noteList.totalCount == 0) {
                textTotalCount.setText(noteList.items.size() + "");
            }
            if (listState != null) {
                listFollowProblem.onRestoreInstanceState(listState);
            }
        }
        problemAdapter.notifyDataSetChanged();
    }

    /**
     * update combobox list.
     *
     * @param filter
     */
    private void setupSpinners(SupervisorData filter) {

        // The three lists are built once and reused by later calls, which only rebuild the
        // adapters; resetFilters sets them to null to force a rebuild.
        if (staffList == null || statusList == null || problemTypeList == null) {
            staffList = new ArrayList<SelectItem>();
            statusList = new ArrayList<SelectItem>();
            problemTypeList = new ArrayList<SelectItem>();
            SelectItem all_data = new SelectItem();

            all_data.name = StringUtils.getString(activity, R.string.TEXT_ALL);
            all_data.value = "";
            // An "All" entry with an empty value is added only when there is more than one staff
            // member or problem type. With a single choice, index 0 is that item itself. The
            // status list always starts with "All".
            if (filter.staffList != null && filter.staffList.size() > 1) {
                staffList.add(all_data);
            }
            statusList.add(all_data);
            if (filter.problemTypes != null && filter.problemTypes.size() > 1) {
                problemTypeList.add(all_data);
            }

            if (filter.staffList != null) {
                for (int i = 0, size = filter.staffList.size(); i < size; i++) {
                    SelectItem p = filter.staffList.get(i);
                    staffList.add(p);
                }
            }
            if (filter.problemTypes != null) {
                for (int i = 0, size = filter.problemTypes.size(); i < size; i++) {
                    SelectItem p = filter.problemTypes.get(i);
                    problemTypeList.add(p);
                }
            }

            // Status choices are fixed here with values 1, 2 and 3 and do not come from
            // filterData. With "All" first, status positions 0–3 map to "", "1", "2" and "3".
            SelectItem item1 = new SelectItem();
            item1.name = StringUtils.getString(activity, R.string.TEXT_FEEDBACK_TYPE_CREATE);
            item1.value = "1";
            statusList.add(item1);

            SelectItem item2 = new SelectItem();
            item2.name = StringUtils.getString(activity, R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE);
            item2.value = "2";
            statusList.add(item2);

            SelectItem item3 = new SelectItem();
            item3.name = StringUtils.getString(activity, R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE);
            item3.value = "3";
            statusList.add(item3);
        }

        // ArrayAdapter needs plain display names, so each list's names are copied into an array of
        // matching size.
        int nsize = staffList.size();
        int nssize = statusList.size();
        int ntsize = problemTypeList.size();
        String[] staff = new String[nsize];
        String[] state = new String[nssize];
        String[] type = new String[ntsize];

        for (int i = 0; i < nsize; i++) {
            staff[i] = staffList.get(i).name;
        }

        for (int i = 0; i < nssize; i++) {
            state[i] = statusList.get(i).name;
        }

        for (int i = 0; i < ntsize; i++) {
            type[i] = problemTypeList.get(i).name;
        }


        ArrayAdapter staffAdapter = new ArrayAdapter(activity,
                android.R.layout.simple_spinner_item, staff);

        staffAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        spinnerStaff.setAdapter(staffAdapter);
        // The stored index is applied after the adapter changes. Any onItemSelected this causes
        // sees an equal position and does not reload.
        spinnerStaff.setSelection(selectedStaffIndex);

        ArrayAdapter stateAdapter = new ArrayAdapter(activity,
                android.R.layout.simple_spinner_item, state);

        stateAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        spinnerStatus.setAdapter(stateAdapter);
        spinnerStatus.setSelection(selectedStatusIndex);

        ArrayAdapter typeProblemAdapter = new ArrayAdapter(activity,
                android.R.layout.simple_spinner_item, type);

        typeProblemAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        spinnerTypeProblem.setAdapter(typeProblemAdapter);
        spinnerTypeProblem.setSelection(selectedTypeIndex);

    }

    /**
     * search problem.
     */
    public void searchProblems() {

        ViewUtils.hideKeyboard(activity);

        // Each date must both match the pattern from resources and parse; either failure shows a
        // toast and ends the search without a request.
        Pattern pattern = Pattern.compile(StringUtils.getString(activity,
                R.string.TEXT_DATE_TIME_PATTERN));
        if (!StringUtils.isNullOrEmpty(editStartDate.getDateText()
                .toString())) {


            String str = editStartDate.getDateText().toString()
                    .trim();
            Matcher matcher = pattern.matcher(str);
            if (!matcher.matches()) {
                activity.showToastMessage(StringUtils.getString(activity,
                        R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                // The parsed date is reformatted as yyyy-MM-dd, the form put in the request
                // bundle.
                Date d = DateUtils.parseDate(str, "");
                fromDate = DateUtils.formatDate(d, "yyyy-MM-dd");
            } catch (Exception e) {
                DebugLog.logStackTrace(e);
                activity.showToastMessage(StringUtils.getString(activity,
                        R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            fromDate = "";
        }
        if (!StringUtils.isNullOrEmpty(editEndDate.getDateText()
                .toString())) {

            String str = editEndDate.getDateText().toString()
                    .trim();
            Matcher matcher = pattern.matcher(str);
            if (!matcher.matches()) {
                activity.showToastMessage(StringUtils.getString(activity,
                        R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date d = DateUtils.parseDate(str, "");
                toDate = DateUtils.formatDate(d, "yyyy-MM-dd");
            } catch (Exception e) {
                DebugLog.logStackTrace(e);
                activity.showToastMessage(StringUtils.getString(activity,
                        R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            toDate = "";
        }

        // The customer filter comes from selectedCustomer, not from the field text. The code is
        // preferred, with the name used when the code is empty, and the value is lowercased.
        if (!StringUtils.isNullOrEmpty(editCustomerCode.getText().toString())) {
            if (!StringUtils.isNullOrEmpty(selectedCustomer.customerCode)) {
                customerCode = selectedCustomer.customerCode
                        .toLowerCase();
            } else {
                customerCode = selectedCustomer.customerName
                        .toLowerCase();
            }

        } else {
            customerCode = "";
        }

        // The lists stay null until an answer carrying filterData arrives; until then the spinner
        // filters are sent empty.
        if (staffList != null && statusList != null && problemTypeList != null) {

            if (staffList.size() > 0) {
                int index = spinnerStaff.getSelectedItemPosition();
                // A position of -1 (nothing selected) is treated as the first entry, which avoids
                // indexing the list with -1.
                if (index < 0) {
                    index = 0;
                }
                staffId = staffList.get(index).value;
            } else {
                staffId = "";
            }

            int index = spinnerStatus.getSelectedItemPosition();
            if (index < 0) {
                index = 0;
            }
            state = statusList.get(index).value;

            // With no problem types, the type list is empty and has no "All" entry, so the filter
            // is simply left empty.
            if (problemTypeList.size() > 0) {
                int index2 = spinnerTypeProblem.getSelectedItemPosition();
                if (index2 < 0) {
                    index2 = 0;
                }
                typeProblem = problemTypeList.get(index2).value;
            } else {
                typeProblem = "";
            }

        } else {
            staffId = "";
            state = "";
            typeProblem = "";
        }
        if (!StringUtils.isNullOrEmpty(fromDate) && !StringUtils.isNullOrEmpty(toDate)) {
            // When compareDate returns 1 for the pair, an alert is shown and no request is sent.
            if (DateUtils.compareDate(fromDate, toDate) == 1) {
                ViewUtils.showAlertDialog(
                        this,
                        activity,
                        StringUtils.getString(activity,
                                R.string.TEXT_DATE_TIME_INVALID_2),
                        StringUtils.getString(activity,
                                R.string.TEXT_BUTTON_CLOSE), 0,
                        null, false);
                return;
            }

        }
        // The search restarts at page 1 and replaces the current rows.
        needReload = true;
        loadProblems(1, 1, false);
    }

    @Override
    public void onDataEvent(AppMessage data) {
        switch (data.getContext().action) {
            // problem list loaded
            case 80: {
                // The first answer is adopted as is. Later answers append, so page 2 with 20 rows
                // added to 20 held rows gives 40, unless needReload first clears the rows and
                // takes the new total.
                NoteListDto noteList1 = (NoteListDto) data.getData();
                if (noteList == null) {
                    noteList = noteList1;
                } else {
                    if (needReload) {
                        noteList.items.clear();
                        noteList.totalCount = noteList1.totalCount;
                        // Dropping the adapter makes refreshList build a new one and reset the
                        // count label.
                        problemAdapter = null;
                    }
                    noteList.items.addAll(noteList1.items);
                    noteList.filterData = noteList1.filterData;
                }

                // Runs on every answer that carries filterData; it builds the lists once and
                // reapplies the saved positions.
                if (noteList.filterData != null) {
                    setupSpinners(noteList.filterData);
                }

                if (noteList != null && noteList.items != null) {
                    refreshList();
                    if (noteList.items.size() > 0) {
                        layoutNoResult.setVisibility(View.GONE);
                        listFollowProblem.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoResult.setVisibility(View.VISIBLE);
                        listFollowProblem.setVisibility(View.GONE);
                        // scrollTopLayout is not declared here and comes from the base class; it
                        // is hidden only when the result is empty.
                        scrollTopLayout.setVisibility(View.GONE);
                    }
                }
                // Both flags are cleared after any list answer, which allows the next page request
                // and makes later pages append.
                isLoadingMore = false;
                needReload = false;
                if (noteList != null && noteList.items != null) {
                    updateListVisibility(listFollowProblem, noteList.items.size());
                }

                if (AppConfig.isMockEnabled()) {

                    if (noteList != null && noteList.items != null) {

                        if (noteList.items.size() == 0) {
                            layoutHeader.setVisibility(View.GONE);
                        } else {
                            layoutHeader.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layoutHeader.setVisibility(View.VISIBLE);
                    }
                }

                activity.closeProgressDialog();
                break;
            }
            // customer list for the picker loaded
            case 94: {

                CustomerPage customerPages = (CustomerPage) data.getData();

                // The total is taken only from the first answer after a reset to -1.
                if (totalCount == -1) {
                    totalCount = customerPages.total;
                }

                // After the first answer the same list object is kept, with its contents replaced
                // by the current page before being passed to the picker.
                if (problemSearchFilter.customers == null) {
                    problemSearchFilter.customers = customerPages.customers;
                } else {
                    problemSearchFilter.customers.clear();
                    problemSearchFilter.customers.addAll(customerPages.customers);
                }

                if (problemSearchFilter.customers != null && customerPicker != null) {
                    customerPicker.appendCustomers(problemSearchFilter);
                    customerPicker.updateResultVisibility(customerPicker.adapter.getCount());
                }

                // The picker dialog is opened here rather than in showCustomerPicker, so it
                // appears only after its first page has arrived.
                if (!customerDialog.isShowing()) {
                    customerDialog.show();
                }


                activity.closeProgressDialog();
                isLoadingMore = false;

                break;
            }
            // problem detail loaded
            case 209: {
                activity.closeProgressDialog();
                ProblemDetailResponse problemDetail = (ProblemDetailResponse) data.getData();
                // Shows the detail for selectedFeedback. When pendingUpdate is set by an update,
                // page 1 is also reloaded, because the update chain is 102, then 209, then action
                // 80.
                showDetailDialog(selectedFeedback, problemDetail);
                if (pendingUpdate) {
                    pendingUpdate = false;
                    needReload = true;
                    loadProblems(1, 1, false);
                }
                break;
            }
            // feedback updated
            case 102: {

                activity.closeProgressDialog();
                // After an update succeeds the detail is requested again, so the open dialog shows
                // the new state, and a success dialog is shown.
                requestFeedbackDetail(selectedFeedback);
                activity.showDialog(R.string.TEXT_CONFIRM_PROCESS_SUCESS);
                break;
            }
            // feedback detail updated
            case 214: {
                activity.closeProgressDialog();
                // After a detail update only the detail is requested again; pendingUpdate is not
                // touched here.
                requestFeedbackDetail(selectedFeedback);
                break;
            }
            default: {
                super.onDataEvent(data);
                break;
            }
        }

    }

    @Override
    public void onErrorEvent(AppMessage err) {
        // A failed next page is asked for again on the next scroll.
        int action = err.getContext().action;
        // page was raised before the request in onItemSelected3, so it is stepped back. If page 3
        // fails, page returns to 2 and the next scroll asks for 3 again.
        if (action == 80 && isLoadingMore && page > 1) {
            page--;
        } else if (action == 94 && isLoadingMore && customerPage > 1) {
            customerPage--;
        }
        isLoadingMore = false;
        super.onErrorEvent(err);
    }

    @Override
    public void onItemSelected3(View v, Object data) {
        // Requests the next page only while fewer rows are held than the total and nothing is
        // loading, with 0 meaning the total is not fetched again. For example, 20 of 45 rows
        // requests page 2.
        if (noteList != null && noteList.items.size() < noteList.totalCount && !isLoadingMore) {
            isLoadingMore = true;
            page++;
            loadProblems(page, 0, false);
        }

    }

    @Override
    public void onItemSelected2(int action, View v, Object data) {
        switch (action) {
            // open problem detail
            case 97: {

                // Action 97 from the adapter opens the detail through route 248, passing the row
                // under INTENT_NOTE_DETAIL_OBJECT.
                selectedFeedback = (FeedbackDto) data;
                Bundle bundle = new Bundle();
                bundle.putSerializable("INTENT_NOTE_DETAIL_OBJECT", selectedFeedback);
                executeAfterRequest(bundle, 248,
                        ActionRouter.getInstance());
                break;
            }
            default:
                break;
        }
    }

    public void requestFeedbackDetail(FeedbackDto data) {
        // When this is reached from the 102 or 214 handlers, a progress dialog may already be up,
        // so a second one is not opened.
        if (!activity.isProgressShowing()) {
            activity.showProgressDialog();
        }
        Bundle bundle = new Bundle();
        // The id is sent as a string; the answer comes back as action 209.
        bundle.putString("intentId", "" + data.id);
        executeRequest(bundle, 209,
                ActionRouter.getInstance());
    }

    @Override
    public void onPause() {
        // The list state is saved here so refreshList can restore the scroll position when the
        // view is rebuilt.
        listState = listFollowProblem.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // Each spinner reloads page 1 with a fresh total only when its position changes. Picking
        // status position 2, for example, sets state to "2" and reloads.
        if (parent == spinnerStaff && selectedStaffIndex != pos) {
            selectedStaffIndex = pos;
            needReload = true;
            staffId = staffList.get(selectedStaffIndex).value;
            loadProblems(1, 1, true);
        } else if (parent == spinnerStatus && selectedStatusIndex != pos) {
            selectedStatusIndex = pos;
            state = statusList.get(selectedStatusIndex).value;
            needReload = true;
            loadProblems(1, 1, true);
        } else if (parent == spinnerTypeProblem && selectedTypeIndex != pos) {
            selectedTypeIndex = pos;
            typeProblem = problemTypeList.get(selectedTypeIndex).value;
            needReload = true;
            loadProblems(1, 1, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void showCustomerPicker() {
        // A new dialog and popup are built on each call and the picker is cleared; the dialog
        // itself is shown by the action-94 handler.
        customerDialog = new AbstractAlertDialog(activity, this, DateUtils.getString(R.string.TEXT_SELECT_CUSTOMER), -1, -1);

        customerPage = PAGE_FIRST_ACTION;
        customerPicker = new CustomerSearchPopup(activity, this, PAGE_FIRST_ACTION, PAGE_NEXT_ACTION, selectedCustomer);
        customerPicker.pager = this;
        // The popup's adapter receives the last known customer total, which may be -1 until the
        // first answer sets it.
        customerPicker.adapter.total = totalCount;
        // The close icon is routed to onClick, which dismisses customerDialog.
        customerPicker.closeIcon.setOnClickListener(this);
        customerDialog.setMainView(customerPicker.view);
        customerPicker.clearCustomers();
        customerPicker.searchInput.setText("");
        ViewUtils.setupDialogWindow(customerDialog.getWindow());
    }

    private void showDetailDialog(FeedbackDto feedbackDto, ProblemDetailResponse problemDetail) {

        // The view and dialog are built once; later calls only bind the new feedback and detail
        // before showing.
        if (detailDialog == null) {
            detailView = new FollowProblemDetailView(activity, this);
            detailView.setPosition(DEFAULT_CHOICE_LIMIT);
            detailDialog = new AbstractAlertDialog(activity, this, DateUtils.getString(R.string.TEXT_INFO_DETAIL_PROBLEM),
                    -1, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailDialog.setMainView(detailView.rootView);
        }
        detailView.bindData(feedbackDto, problemDetail);
        detailDialog.show();
    }

    public void confirmUpdateDone(Object data) {
        // "Agree" returns ACTION_UPDATE and "Deny" returns ACTION_REFRESH, both into onItemClick
        // along with data.
        ViewUtils.showConfirmDialog(this, activity, StringUtils.getString(activity, R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE),
                StringUtils.getString(activity, R.string.TEXT_AGREE), ACTION_UPDATE,
                StringUtils.getString(activity, R.string.TEXT_DENY), ACTION_REFRESH, data, false, false);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When the field does not consume the touch itself, the date dialog for that field is
        // opened.
        if (view == editStartDate && !editStartDate.onTouchEvent(event)) {
            activity.currentDatePicker = editStartDate;
            activity.showDatePickerDialog(0, editStartDate.getDateText().toString(), true);
        }
        if (view == editEndDate && !editEndDate.onTouchEvent(event)) {
            activity.currentDatePicker = editEndDate;
            activity.showDatePickerDialog(0, editEndDate.getDateText().toString(), true);
        }
        if (view == editCustomerCode && !editCustomerCode.onTouchEvent(event)) {
            // The picker opens only after staffList has items, because loadCustomerProblems reads
            // a staff id from it.
            if (staffList != null && staffList.size() > 0) {
                if (StringUtils.isNullOrEmpty(editCustomerCode.getText().toString().trim())) {
                    // An empty field means the earlier choice was cleared, so selectedCustomer is
                    // reset before the picker opens.
                    selectedCustomer = null;
                }
                showCustomerPicker();
                // Each opening starts an unfiltered search at page 1 and asks for the total again.
                customerCodeFilter = "";
                customerPage = 1;
                loadCustomerProblems(customerPage, true);
            }
        }

        if (view == spinnerStaff) {
            ViewUtils.hideKeyboard(getActivity());
        }
        if (view == spinnerTypeProblem) {
            ViewUtils.hideKeyboard(getActivity());
        }
        // Returning false leaves the touch to the view's own handling.
        return false;
    }

    @Override
    public void onClick(View v) {

        // The base class sees every click first; the checks below then act on this fragment's own
        // views.
        super.onClick(v);
        if (v == fabAddNote) {

            // Creating a problem needs the staff list from filterData; without it a toast is shown
            // instead.
            if (staffList != null && staffList.size() > 0) {
                openCreateProblem();
            } else {
                activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_ERROR_CREATE_PROBLEM));
            }

        } else if (customerPicker != null && v == customerPicker.closeIcon) {
            if (customerDialog != null && customerDialog.isShowing()) {
                customerDialog.dismiss();
            }
        }

        // The close button only hides the search panel; the current filters and rows stay as they
        // are.
        if (v == buttonClose) {
            ViewUtils.hideKeyboard(getActivity());
            layoutSearch.setVisibility(View.GONE);
        }
        if (v == buttonSearch) {
            searchProblems();
        }
    }

    public void openCreateProblem() {
        // Clears the customer field before route 92 opens the create screen.
        editCustomerCode.setText("");
        // open the create problem screen
        executeAfterRequest(new Bundle(), 92,
                ActionRouter.getInstance());
    }

    public void updateFeedback(FeedbackDto data, boolean isUpdateDetail) {
        activity.showProgressDialog(getString(R.string.loading), false);
        Bundle b = new Bundle();
        b.putSerializable("FEEDBACK_DTO", data);
        // The feedback goes out under FEEDBACK_DTO; the answer arrives as action 102.
        executeRequest(b, 102,
                ActionRouter.getInstance());
    }

    @Override
    public void onItemClick(int actionType, View viewOrigin, Object data) {
        switch (actionType) {
            // new customer search from the picker
            case PAGE_FIRST_ACTION: {
                // A new picker search resets the total, takes the code from the bundle, clears the
                // popup's rows and fetches page 1.
                totalCount = -1;
                customerCodeFilter = ((Bundle) data).getString("customerCode");
                customerPicker.resetCustomers();
                customerPage = 1;
                loadCustomerProblems(1, true);
                break;
            }
            // customer chosen in the picker
            case PAGE_NEXT_ACTION: {
                selectedCustomer = (CustomerDto) data;
                if (!StringUtils.isNullOrEmpty(selectedCustomer.customerCode)
                        && !StringUtils.isNullOrEmpty(selectedCustomer.customerName)) {
                    // The field shows the parts that are present. Code "C01" and name "Shop A"
                    // give "C01 - Shop A", and with both empty the field is cleared.
                    editCustomerCode.setText(selectedCustomer.customerCode + " - " + selectedCustomer.customerName);
                } else if (!StringUtils.isNullOrEmpty(selectedCustomer.customerCode)) {
                    editCustomerCode.setText(selectedCustomer.customerCode);
                } else if (!StringUtils.isNullOrEmpty(selectedCustomer.customerName)) {
                    editCustomerCode.setText(selectedCustomer.customerName);
                } else {
                    editCustomerCode.setText("");
                }
                customerDialog.dismiss();
                break;
            }
            case ACTION_UPDATE: {
                FeedbackDto item = (FeedbackDto) data;
                // Sets status 3, the same value as the last fixed status choice, raises
                // updateCount, stamps the user and time, and clears remindDate. pendingUpdate is
                // set so the list reloads after the detail returns.
                item.status = 3;
                item.updateCount++;

                item.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().userId + "";
                item.updateDate = DateUtils.getCurrentDateTime();
                item.remindDate = null;
                item.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
                pendingUpdate = true;
                updateFeedback(item, false);
                break;
            }
            case ACTION_REFRESH: {
                needReload = true;
                loadProblems(1, 1, false);
                break;
            }
            case ACTION_SHOW_DETAIL: {
                pendingUpdate = true;
                FeedbackDto item = (FeedbackDto) data;
                updateFeedback(item, true);
                break;
            }
            case ACTION_RETRY: {
                needReload = true;
                loadProblems(1, 1, false);
                break;
            }
            case ACTION_DETAIL_REQUEST: {
                FeedbackDetailDto itemDetail = (FeedbackDetailDto) data;
                requestProblemDetail(itemDetail);
                break;
            }

            // show or download the product image
            case 8: {
                // The cached file name is derived from the URL plus ".jpg". A cached file is
                // opened; otherwise it is downloaded, or a toast is shown when the network is off.
                String url = data.toString();
                String name = StringUtils.toFileName(url) + ".jpg";
                if (ViewUtils.fileExists(new File(AppPaths.IMAGE_DIR), name)) {
                    ViewUtils.openMedia(activity, AppPaths.IMAGE_DIR
                            + File.separator + name, 0);
                } else {
                    if (!ViewUtils.isNetworkAvailable()) {
                        activity.showToastMessage((CharSequence) StringUtils
                                .getString(activity,
                                        R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
                    } else {
                        DownloadTask download = new DownloadTask();
                        download.execute(url);
                    }
                }
                break;
            }
            // focus the search box
            case 133:
                // Action 133 acts as a click on the search button, which runs searchProblems.
                onClick(buttonSearch);
                break;
            default:
                break;
        }
    }

    private void requestProblemDetail(FeedbackDetailDto data) {
        // The detail DTO goes out under FEEDBACK_DETAIL_DTO; the answer arrives as action 214.
        activity.showProgressDialog(getString(R.string.loading), false);
        Bundle b = new Bundle();
        b.putSerializable("FEEDBACK_DETAIL_DTO", data);
        executeRequest(b, 214, ActionRouter.getInstance());
    }

    /**
     * Clears the saved positions, filter strings and fields, and sets the spinner lists to null,
     * so the next filterData answer rebuilds them from scratch.
     */
    private void resetFilters() {
        selectedStaffIndex = 0;
        selectedStatusIndex = 0;
        selectedTypeIndex = 0;
        this.staffId = "";
        this.state = "";
        this.typeProblem = "";
        this.fromDate = "";
        this.customerCode = "";
        this.toDate = "";
        editCustomerCode.setText("");
        editEndDate.setDateText("");
        editStartDate.setDateText("");
        spinnerStaff.setSelection(0);
        spinnerStatus.setSelection(0);

        staffList = null;
        statusList = null;
        problemTypeList = null;
    }

    @Override
    protected void receiveBroadcast(int action, Bundle data) {
        switch (action) {
            // data was reset, reload from the first page
            case 9:
                // Runs only while the fragment is visible.
                if (isVisible()) {
                    // This runs only while the fragment is visible. It clears the filters and
                    // rows, then reloads page 1 with a fresh total and check_request_combobox
                    // true.
                    resetFilters();
                    if (noteList != null) {
                        noteList.items.clear();
                    }
                    needReload = true;
                    loadProblems(1, 1, true);
                }
                break;
            // toggle the search panel
            case 135: {
                // Both branches flip layoutSearch between VISIBLE and GONE, and a null panel is
                // skipped in either case.
                if (!AppConfig.isMockEnabled()) {
                    if (layoutSearch == null) {
                        break;
                    }
                    if (layoutSearch.getVisibility() == View.GONE) {
                        layoutSearch.setVisibility(View.VISIBLE);
                    } else {
                        layoutSearch.setVisibility(View.GONE);
                    }
                }

                if (AppConfig.isMockEnabled()) {

                    if (layoutSearch != null) {

                        if (layoutSearch.getVisibility() == View.GONE) {
                            layoutSearch.setVisibility(View.VISIBLE);
                        } else {
                            layoutSearch.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            default:
                super.receiveBroadcast(action, data);
                break;
        }
    }

    @Override
    public boolean hasMorePages() {
        // More pages exist while the total exceeds the rows in the picker adapter. A total of 45
        // with 40 rows, for example, returns true.
        return totalCount > customerPicker.adapter.getCount();
    }

    @Override
    public boolean isLoading() {
        // The picker reads the shared flag, so it also waits while a problem-list page is loading.
        return isLoadingMore;
    }

    @Override
    public void loadNextPage() {
        // Paging uses its own page counter. Passing true resets totalCount, so
        // the next response sets the total again.
        customerPage++;
        // customerPage is raised before the request; onErrorEvent lowers it again if this page
        // fails.
        loadCustomerProblems(customerPage, true);
    }

    @Override
    public int getPageSize() {
        // Reported to the picker only; the size is not put in the request bundle.
        return 20;
    }


    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position indexes noteList.items directly. Row clicks use route 247, while adapter
        // action 97 uses 248.
        selectedFeedback = noteList.items.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_NOTE_DETAIL_OBJECT", selectedFeedback);
        executeAfterRequest(bundle, 247,
                ActionRouter.getInstance());
    }
}
