/*
 * Shows a paged list of follow-up problem notes for the logged-in staff member, with filters for
 * status, problem type and a date range, and a popup for the details of one note. loadNotes sends
 * request 96 through ActionRouter, and onDataEvent either replaces or appends the result in
 * noteListData, depending on the needReload flag. The loadingMore flag and currentPage drive
 * paging, and onErrorEvent rolls back a failed page. Confirming a note runs three steps: submit
 * (102), reload its detail (209), then reload page 1 of the list, linked by pendingConfirm.
 */
package com.jalrolix.function.supervisor.adapter;


import com.jalrolix.function.supervisor.adapter.FollowProblemDetailView;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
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
import java.util.regex.Pattern;

/**
 * Danh sach van de can theo doi
 */
public class ProblemNoteFragment extends BaseFragment
        implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, PageSelectListener {
    private final static int FIRST_PAGE = 1;

    private final static int STATUS_DONE = 2;

    /**
     * Event codes raised by the confirm dialog and the detail view; each is handled in
     * onItemClick(int, View, Object).
     */
    public final static int ACTION_AGREE = 3;

    public final static int ACTION_DENY = 4;

    public final static int ACTION_VIEW_DETAIL = 5;

    public final static int ACTION_RELOAD = 6;

    public final static int ACTION_VIEW_FEEDBACK_DETAIL = 7;

    public static final String CLASS_NAME = ProblemNoteFragment.class
            .getName();
    /**
     * Handed to FollowProblemDetailView.setPosition when the detail popup is first built.
     */
    private final static int NUM_ITEM = 8;

    /**
     * Cached spinner entries, built once by populateSpinners and cleared by resetFilters. A
     * spinner position indexes directly into the matching list.
     */
    private List<SelectItem> statusItems = null;
    private List<SelectItem> problemTypeItems = null;

    /**
     * Selected SelectItem values. An empty string means no filter, and loadNotes then leaves the
     * key out of the request.
     */
    private String stateFilter = "", problemTypeFilter = "";

    /**
     * Dates as yyyy-MM-dd strings set by applyFilter. An empty string leaves the bound out of the
     * request.
     */
    private String fromDate = "", toDate = "";
    LinearLayout llFilterLeft, llFilterRight;

    LinearLayout searchView;
    View rootView;
    TextView customerNotSaleText;
    DMSButtonWhite closeButton, searchButton;
    /**
     * All loaded pages of notes; each list-load response replaces or appends to its items. The
     * adapter wraps this same items list, so a change followed by notifyDataSetChanged is enough
     * to redraw.
     */
    public NoteListDto noteListData;
    /**
     * True while a next-page request is in flight, so onItemSelected3 never sends two at once. It
     * is cleared by the response or by onErrorEvent.
     */
    private boolean loadingMore;
    /**
     * When true, the next list response clears the loaded items and replaces them instead of
     * appending. Every path that loads page 1 sets it first.
     */
    private boolean needReload;
    private NoteListAdapter noteAdapter;
    /**
     * Spinner positions last acted on. onItemSelected reloads only when a new position differs
     * from these, which also stops populateSpinners' own setSelection calls from triggering a
     * reload.
     */
    private int statusIndex = 0, problemTypeIndex = 0;
    /**
     * Page of the most recent list request. loadNotes sets it before the response arrives.
     */
    private int currentPage = 1;
    AlertDialog dialog;
    CustomerPage noteFilter;
    CustomerDto selectedCustomer;

    AbstractAlertDialog detailPopup;
    FollowProblemDetailView problemDetailView;
    /**
     * Doi tuong dang thuc hien
     */
    public FeedbackDto selectedFeedback;
    /**
     * Scroll position saved in onPause and restored when refreshList builds a new adapter.
     */
    public Parcelable listState;
    Spinner statusSpinner;
    DMSEditTextDatePicker startDatePicker, endDatePicker;
    Spinner problemTypeSpinner;
    Button searchBtn;
    ListView noteListView;
    LinearLayout noResultLayout;
    // paging footer of the note list, hidden with the list when there is no note
    View pagingView;
    /**
     * Set when a note is confirmed as done; the next detail response (209) then also reloads page
     * 1 of the list.
     */
    private boolean pendingConfirm;
    private SwipeRefreshLayout noteSwipeRefresh;

    public static ProblemNoteFragment newInstance(Bundle args) {
        ProblemNoteFragment fragment = new ProblemNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the first list response replace any data instead of appending to it.
        needReload = true;
        noteFilter = new CustomerPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is passed to the base class, which returns the view actually shown;
        // initViews looks up its widgets in that returned view.
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.fo_layout_supervisor_note_list_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        rootView = v;
        initViews(view, inflater);
        //update title
        setTitle(R.string.TEXT_HEADER_MENU_NEED_DONE);
        // A view recreated from a kept instance drops the old rows and adapter, so refreshList
        // builds a fresh adapter bound to the new ListView.
        if (noteListData != null) {
            if (noteListData.items.size() > 0) {
                noteListData.items.clear();
                noteAdapter = null;
            }
        }
        needReload = true;
        // Page 1, asks for the total count (1), and asks for filter combobox data (true).
        loadNotes(1, 1, true);

        return view;
    }

    /**
     * Finds and wires every widget. It needs both the view returned by the base class and
     * rootView, because the optional header row is added under rootView.
     */
    public void initViews(View view, LayoutInflater inflater) {
        statusSpinner = (Spinner) view.findViewById(R.id.spinnerStatus);
        statusSpinner.setOnItemSelectedListener(this);
        startDatePicker = (DMSEditTextDatePicker) view.findViewById(R.id.edTN);
        startDatePicker.setOnTouchListener(this);

        endDatePicker = (DMSEditTextDatePicker) view.findViewById(R.id.edDN);
        endDatePicker.setOnTouchListener(this);
        startDatePicker.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_START);
        endDatePicker
                .setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_STOP);
        // A picker's own click and a touch (see onTouch) both open the shared date dialog. Storing
        // the picker in activity.currentDatePicker tells the activity which field receives the
        // chosen date.
        startDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
            @Override
            public void onDatePickerClick(View v) {
                activity.currentDatePicker = startDatePicker;
                activity.showDatePickerDialog(0, startDatePicker.getDateText().toString(), true);
                ViewUtils.hideKeyboard(getActivity());
            }

            @Override
            public void setClickListener(View.OnClickListener oc) {
            }
        });
        endDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
            @Override
            public void onDatePickerClick(View v) {
                activity.currentDatePicker = endDatePicker;
                activity.showDatePickerDialog(0, endDatePicker.getDateText().toString(), true);
                ViewUtils.hideKeyboard(getActivity());
            }

            @Override
            public void setClickListener(View.OnClickListener oc) {
            }
        });
        // EVENT CLICK FOR BUTTON
        closeButton = (DMSButtonWhite) view.findViewById(R.id.id_tv_close);
        searchButton = (DMSButtonWhite) view.findViewById(R.id.id_tv_search);
        closeButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // SEARCH VIEW
        searchView = (LinearLayout) view.findViewById(R.id.viewSearch);
        // TEXT VIEW SHOW TOTAL FEEDBACK
        customerNotSaleText = (TextView) view
                .findViewById(R.id.tv_customer_not_sale);
        problemTypeSpinner = (Spinner) view.findViewById(R.id.spinnerTypeProblem);
        problemTypeSpinner.setOnItemSelectedListener(this);
        // BUTTON SEARCH
        searchBtn = (Button) view.findViewById(R.id.btSearch);
        // LIST VIEW NOTES
        noteListView = (ListView) view.findViewById(R.id.listFollowProblem);
        setListView(noteListView);
        // LAYOUT SHOW IF NO RESULT FOUND
        noResultLayout = (LinearLayout) view.findViewById(R.id.llNoResult);
        pagingView = view.findViewById(R.id.llPaging);
        // SWIPE REFESH
        noteSwipeRefresh = (SwipeRefreshLayout) view
                .findViewById(R.id.srl_note_list);
        noteSwipeRefresh.setColorSchemeResources(new int[]{R.color.BLUE});
        noteSwipeRefresh.setProgressViewOffset(false, 0, 200);
        // After a 1.5 second delay the swipe only redraws the data already loaded; it sends no new
        // request.
        noteSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        noteSwipeRefresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        // In mock mode an extra header row is inflated into the header container.
        if (AppConfig.isMockEnabled()) {
            View vHeader = inflater.inflate(
                    R.layout.fo_layout_note_list_header, null);
            ((LinearLayout) rootView.findViewById(R.id.llHeader))
                    .addView(vHeader);
        }
        //SET ADAPTER
        if (noteAdapter != null) {
            noteListView.setAdapter(noteAdapter);
        }
        // dragger
        View dragger = view.findViewById(R.id.imgDragger);
        if (dragger != null) {
            dragger.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Broadcast 135 is handled in receiveBroadcast by toggling the search panel.
                    broadcastAction(135, new Bundle());
                }
            });
        }
    }

    /**
     * Builds the list request from the current filter fields and the user profile, then sends
     * action 96. The result comes back in onDataEvent case 96, or in onErrorEvent. p_totalPage is
     * 1 for first-page loads and 0 for later pages; requestComboboxDashboard asks for filter data
     * that fills the spinners.
     */
    private void loadNotes(int p_page, int p_totalPage, boolean requestComboboxDashboard) {
        // currentPage advances before the response arrives, which is why onErrorEvent may need to
        // roll it back.
        currentPage = p_page;
        activity.showProgressDialog();
        Bundle b = new Bundle();
        if (!StringUtils.isNullOrEmpty(fromDate)) {
            b.putString("FROM_DATE", fromDate);
        }
        if (!StringUtils.isNullOrEmpty(toDate)) {
            b.putString("TO_DATE", toDate);
        }
        if (!StringUtils.isNullOrEmpty(stateFilter)) {
            b.putString("state", stateFilter);
        }
        if (!StringUtils.isNullOrEmpty(problemTypeFilter)) {
            b.putString("typeProblem", problemTypeFilter);
        }
        b.putInt("page", p_page);
        b.putInt("GET_TOTAL_PAGE", p_totalPage);
        b.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        b.putBoolean("check_request_combobox", requestComboboxDashboard);
        b.putString("GROUP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
        executeRequest(b, 96, ActionRouter.getInstance());
    }

    //action refresh list
    public void refreshList() {
        // Returns early until the first list response has been received.
        if (noteListData == null) {
            return;
        }
        // The adapter is created only when absent. The total count text and saved scroll position
        // are therefore applied only after a reload (which nulls the adapter) or the first load,
        // not after appending a page.
        if (noteAdapter == null) {
            noteAdapter = new NoteListAdapter(activity, noteListData.items, this);
            noteListView.setAdapter(noteAdapter);
            customerNotSaleText.setText(noteListData.totalCount + "");
            if (listState != null) {
                noteListView.onRestoreInstanceState(listState);
            }
        }
        noteAdapter.notifyDataSetChanged();
    }


    /**
     * Tao du lieu cho combobox
     *
     * @param data
     * @return void
     */
    private void populateSpinners(SupervisorData data) {
        if (statusItems == null || problemTypeItems == null) {
            statusItems = new ArrayList<SelectItem>();
            problemTypeItems = new ArrayList<SelectItem>();
            SelectItem item = new SelectItem();
            item.name = StringUtils.getString(activity,
                    R.string.TEXT_ALL);
            item.value = "";
            statusItems.add(item);
            // The "All" entry (value "") is added to problem types only when there are at least
            // two types. For example, types [A, B] give ["All", A, B], while [A] gives just [A],
            // so that single type is selected by default.
            if (data.problemTypes != null && data.problemTypes.size() > 1) {
                problemTypeItems.add(item);
            }
            // A null problemTypes list leaves problemTypeItems empty; applyFilter then treats the
            // type filter as empty.
            if(data.problemTypes != null){
                int length = data.problemTypes.size();
                for (int i = 0; i < length; i++) {
                    SelectItem it = data.problemTypes.get(i);
                    problemTypeItems.add(it);
                }
            }
            // Status entries are fixed: "All" "", then values "1", "2" and "3".
            item = new SelectItem();
            item.name = StringUtils.getString(activity,
                    R.string.TEXT_FEEDBACK_TYPE_CREATE);
            item.value = "1";
            statusItems.add(item);

            item = new SelectItem();
            item.name = StringUtils.getString(activity,
                    R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE);
            item.value = "2";
            statusItems.add(item);

            item = new SelectItem();
            item.name = StringUtils.getString(activity,
                    R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE);
            item.value = "3";
            statusItems.add(item);
        }
        int lt1 = statusItems.size();
        int lt2 = problemTypeItems.size();
        String[] statusSpinnerArray = new String[lt1];
        String[] problemTypeSpinnerArray = new String[lt2];
        for (int j = 0; j < lt1; j++) {
            SelectItem it = statusItems.get(j);
            statusSpinnerArray[j] = it.name;
        }
        for (int j = 0; j < lt2; j++) {
            SelectItem it = problemTypeItems.get(j);
            problemTypeSpinnerArray[j] = it.name;
        }
        ArrayAdapter<String> statusSpinnerAdapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item,
                statusSpinnerArray);
        statusSpinnerAdapter
                .setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        statusSpinner.setAdapter(statusSpinnerAdapter);
        // Restores the positions chosen before; onItemSelected sees no change, so it sends no
        // request.
        statusSpinner.setSelection(statusIndex);

        ArrayAdapter<String> problemTypeadapter = new ArrayAdapter<String>(
                activity, android.R.layout.simple_spinner_item,
                problemTypeSpinnerArray);
        problemTypeadapter
                .setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        problemTypeSpinner.setAdapter(problemTypeadapter);
        problemTypeSpinner.setSelection(problemTypeIndex);
    }


    /**
     * Tien hanh thuc hien tim kiem
     */
    public void applyFilter() {
        ViewUtils.hideKeyboard(activity);
        Pattern pattern = Pattern.compile(StringUtils.getString(activity,
                R.string.TEXT_DATE_TIME_PATTERN));
        // from date
        if (!StringUtils.isNullOrEmpty(startDatePicker.getDateText().toString())) {
            String strFromDate = startDatePicker.getDateText().toString().trim();
            if (pattern.matcher(strFromDate).matches()) {
                try {
                    Date d = DateUtils.parseDate(strFromDate, "");

                    fromDate = DateUtils.formatDate(d, "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    activity
                            .showToastMessage(StringUtils
                                    .getString(activity,
                                            R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showToastMessage(StringUtils.getString(activity,
                        R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            fromDate = "";
        }
        // to date
        if (!StringUtils.isNullOrEmpty(endDatePicker.getDateText().toString())) {
            // If this end date is rejected, fromDate has already been updated above; only the
            // request is skipped.
            String strToDate = endDatePicker.getDateText().toString().trim();
            if (pattern.matcher(strToDate).matches()) {
                try {
                    Date d = DateUtils.parseDate(strToDate, "");
                    toDate = DateUtils.formatDate(d, "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    activity
                            .showToastMessage(StringUtils
                                    .getString(activity,
                                            R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showToastMessage(StringUtils.getString(activity,
                        R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            toDate = "";
        }
        // The spinner lists are null until filter data has arrived, so both filters are then
        // cleared. A position of -1 (nothing selected) is read as index 0.
        if (statusItems != null && problemTypeItems != null) {
            int selectedIndex = statusSpinner.getSelectedItemPosition();
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            SelectItem it = statusItems.get(selectedIndex);
            stateFilter = it.value;
            if(problemTypeItems.size() > 0){
                int problemTypeSelected = problemTypeSpinner.getSelectedItemPosition();
                if (problemTypeSelected < 0) {
                    problemTypeSelected = 0;
                }
                problemTypeFilter = problemTypeItems.get(problemTypeSelected).value;
            }else{
                problemTypeFilter = "";
            }

        } else {
            stateFilter = "";
            problemTypeFilter = "";
        }
        // from date must not be after to date
        if ((!StringUtils.isNullOrEmpty(fromDate)) && (!StringUtils.isNullOrEmpty(toDate))
                && (DateUtils.compareDate(fromDate, toDate) == 1)) {
            ViewUtils.showAlertDialog(this, activity, StringUtils
                            .getString(activity, R.string.TEXT_DATE_TIME_INVALID_2),
                    StringUtils.getString(activity,
                            R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            return;
        }
        // The search always starts at page 1. needReload is set here, so the results replace
        // the current list.
        needReload = true;
        loadNotes(1, 1, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDataEvent(AppMessage msg) {
        switch (msg.getContext().action) {
            case 96: {
                // The first response is stored as it is. Later ones are merged into the same
                // NoteListDto object so the adapter keeps its list reference.
                NoteListDto data = (NoteListDto) msg.getData();
                if (noteListData == null) {
                    noteListData = data;
                } else {
                    // On reload, totalCount is refreshed and the adapter dropped so refreshList
                    // rebuilds it. On a page append, totalCount keeps its first value and the new
                    // items go after the existing ones.
                    if (needReload) {
                        noteListData.items.clear();
                        noteListData.totalCount = data.totalCount;
                        noteAdapter = null;
                    }
                    noteListData.items.addAll(data.items);
                    noteListData.filterData = data.filterData;
                }
                // Filter data is refreshed on each response, but populateSpinners only rebuilds
                // the entries when its cached lists are null.
                if (noteListData.filterData != null) {
                    populateSpinners(noteListData.filterData);
                }
                if (noteListData != null && noteListData.items != null) {
                    refreshList();
                    // An empty result hides the list and its paging footer and shows the no-result
                    // layout.
                    if (noteListData.items.size() > 0) {
                        noteListData.setTotalSize(noteListData.totalCount);
                        noResultLayout.setVisibility(View.GONE);
                        noteListView.setVisibility(View.VISIBLE);
                        pagingView.setVisibility(View.VISIBLE);
                    } else {
                        noResultLayout.setVisibility(View.VISIBLE);
                        noteListView.setVisibility(View.GONE);
                        pagingView.setVisibility(View.GONE);
                    }
                }
                // Both flags are reset only after a successful response, so the next scroll can
                // request another page and further pages append.
                loadingMore = false;
                needReload = false;
                if (noteAdapter != null) {
                    updateListVisibility(noteListView, noteAdapter.getCount());
                }
                activity.closeProgressDialog();
                break;
            }
            // Response to a detail request from loadFeedbackDetail. The popup is shown for
            // selectedFeedback, and after a confirm (pendingConfirm) page 1 of the list is
            // reloaded as well.
            case 209: {
                activity.closeProgressDialog();
                ProblemDetailResponse fbDetailData = (ProblemDetailResponse) msg.getData();
                showProblemDetail(selectedFeedback, fbDetailData);
                if (pendingConfirm) {
                    pendingConfirm = false;
                    needReload = true;
                    loadNotes(1, 1, false);
                }
                break;
            }
            // Response to submitFeedback. The detail of the same note is requested again, and a
            // success dialog is shown.
            case 102: {
                activity.closeProgressDialog();
                loadFeedbackDetail(selectedFeedback);
                activity.showDialog(R.string.TEXT_CONFIRM_PROCESS_SUCESS);
                break;
            }
            // Response to requestFeedbackDetail; the note detail is reloaded to show the change.
            case 214: {
                activity.closeProgressDialog();
                loadFeedbackDetail(selectedFeedback);
                break;
            }
            default:
                super.onDataEvent(msg);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage msg){
        // A failed next-page load undoes the page advance made in loadNotes. For example, if page
        // 3 fails, currentPage returns to 2 and the next scroll asks for page 3 again.
        if (msg.getContext().action == 96 && loadingMore) {
            loadingMore = false;
            currentPage--;
        }
        super.onErrorEvent(msg);
    }
    /**
     * Paging callback: loads the next page while fewer items are loaded than totalCount. For
     * example, with totalCount 25 and 20 items loaded from pages 1 and 2, page 3 is requested with
     * total page 0. needReload is false here, so the result is appended.
     */
    @Override
    public void onItemSelected3(View view, Object object) {
        if (noteListData != null && noteListData.items.size() < noteListData.totalCount) {
            if (!loadingMore) {
                loadingMore = true;
                loadNotes(currentPage + 1, 0, false);
            }
        }
    }

    @Override
    public void onItemSelected2(int eventType, View control, Object data) {
        switch (eventType) {
            // Event 97 carries the FeedbackDto of a row; it is stored as selectedFeedback and
            // passed on as action 248.
            case 97: {
                selectedFeedback = (FeedbackDto) data;
                Bundle b = new Bundle();

                b.putSerializable("INTENT_NOTE_DETAIL_OBJECT", selectedFeedback);
                executeAfterRequest(b, 248, ActionRouter.getInstance());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Requests the detail of one note by its id (as a string) through SaleActionHandler. It reuses
     * a progress dialog that is already open, since this is also called from the 102 and 214
     * responses, and case 209 closes it.
     */
    public void loadFeedbackDetail(FeedbackDto feedbackData){
        if (!activity.isProgressShowing()) {
            activity.showProgressDialog();
        }
        Bundle b = new Bundle();
        b.putString("intentId", feedbackData.id + "");
        executeRequest(b, 209, SaleActionHandler.getInstance());
    }

    @Override
    public void onPause() {
        // Saved here and restored in refreshList when the adapter is rebuilt after the view is
        // recreated.
        listState = noteListView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1,
                               int selectedIndex, long arg3) {
        // Choosing a different position applies that filter at once and reloads page 1 with filter
        // data. The date fields are not re-read here; fromDate and toDate keep their last applied
        // values.
        if (arg0 == statusSpinner) {
            if (statusIndex != selectedIndex) {
                statusIndex = selectedIndex;
                stateFilter = statusItems.get(statusIndex).value;
                needReload = true;
                loadNotes(1, 1, true);
            }
        } else if(arg0 == problemTypeSpinner){
            if (problemTypeIndex != selectedIndex) {
                problemTypeIndex = selectedIndex;
                problemTypeFilter = problemTypeItems.get(problemTypeIndex).value;
                needReload = true;
                loadNotes(1, 1, true);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * The popup and its view are built on the first call and reused. Each call only rebinds the
     * note and its detail before showing it.
     */
    private void showProblemDetail(FeedbackDto item, ProblemDetailResponse problemDetail) {
        if (detailPopup == null) {
            problemDetailView = new FollowProblemDetailView(activity, this);
            problemDetailView.setPosition(NUM_ITEM);
            detailPopup = new AbstractAlertDialog(activity, this,
                    DateUtils.getString(R.string.TEXT_INFO_DETAIL_PROBLEM), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            detailPopup.setMainView(problemDetailView.rootView);
        }
        problemDetailView.bindData(item, problemDetail);
        detailPopup.show();
    }

    /**
     * Asks whether the problem is done. The AGREE and DENY buttons send ACTION_AGREE and
     * ACTION_DENY, with hasImage as the event data.
     */
    public void showConfirmDone(Object hasImage) {
        ViewUtils.showConfirmDialog(this, activity,
             StringUtils.getString(activity, R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE_2),
                 StringUtils.getString(activity, R.string.TEXT_AGREE),
                 ACTION_AGREE, StringUtils.getString(activity,
                 R.string.TEXT_DENY),
                 ACTION_DENY, hasImage, false, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == startDatePicker) {
            if (!startDatePicker.onTouchEvent(event)) {
                activity.currentDatePicker = startDatePicker;
                activity.showDatePickerDialog(0, startDatePicker.getDateText().toString(),
                        true);
            }
            ViewUtils.hideKeyboard(getActivity());
        }
        if (v == endDatePicker) {
            if (!endDatePicker.onTouchEvent(event)) {
                activity.currentDatePicker = endDatePicker;
                activity.showDatePickerDialog(0, endDatePicker.getDateText().toString(), true);
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Close hides the search panel; search applies the filter fields and reloads.
        switch (view.getId()) {
            case R.id.id_tv_close: {
                ViewUtils.hideKeyboard(getActivity());
                searchView.setVisibility(View.GONE);
                break;
            }
            case R.id.id_tv_search: {
                applyFilter();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Gui yeu cau cap nhat van de
     *
     * @param feedbackDto
     * @return void
     */
    public void submitFeedback(FeedbackDto feedbackDto,boolean isSendImage){
        activity.showProgressDialog(getString(R.string.loading), false);
        Bundle data = new Bundle();
        data.putSerializable("FEEDBACK_DTO", feedbackDto);
        executeRequest(data, 102, ActionRouter.getInstance());
    }

    @Override
    public void onItemClick(int eventType, View v, Object data) {
        switch (eventType) {
            // Marks the note done (status 2, the same value as STATUS_DONE), increments its update
            // count, and stamps the current user, shop and times before sending it. pendingConfirm
            // is set first so the detail response that follows also reloads the list.
            case ACTION_AGREE: {
                //Xac nhan viec xu ly van de
                FeedbackDto feedbackData = (FeedbackDto)data;
                feedbackData.status = 2;
                feedbackData.updateCount = feedbackData.updateCount +1;
                feedbackData.updateUser = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().userId);
                feedbackData.updateDate = DateUtils.getCurrentDateTime();
                feedbackData.doneDate = DateUtils.getCurrentDateTime();
                feedbackData.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);

                pendingConfirm = true;
                submitFeedback(feedbackData, false);

                // Gui hinh anh kem theo
                Bundle data_send_image = new Bundle();
                data_send_image.putLong("INTENT_FEEDBACK_ID", feedbackData.id);
                ((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext()).broadcastAction(211 , data_send_image);
                break;
            }
            // Deny and reload both fetch only currentPage with needReload set, so the list is
            // replaced by that page's items alone.
            case ACTION_DENY: {
                //từ chối
                needReload = true;
                loadNotes(currentPage, 0, false);
                break;
            }
            case ACTION_VIEW_DETAIL: {
                FeedbackDto dto = (FeedbackDto)data;
                submitFeedback(dto,true);
                break;
            }
            case ACTION_RELOAD: {
                needReload = true;
                loadNotes(currentPage, 0, false);
                break;
            }
            case ACTION_VIEW_FEEDBACK_DETAIL: {
                FeedbackDetailDto feedback = (FeedbackDetailDto)data;
                requestFeedbackDetail(feedback);
                break;
            }
            // Event 8 carries an image URL. The cached copy is named from the URL with
            // StringUtils.toFileName plus ".jpg" in AppPaths.IMAGE_DIR and is opened if present.
            // Otherwise it is downloaded when the network is available, or a message is shown.
            case 8: {
                String urlImage = data.toString();
                if (ViewUtils.fileExists(new File(AppPaths.IMAGE_DIR), StringUtils.toFileName(urlImage) + ".jpg")) {
                    ViewUtils.openMedia(activity, AppPaths.IMAGE_DIR + File.separator + StringUtils.toFileName(urlImage) + ".jpg", 0 );
                } else {
                    if (ViewUtils.isNetworkAvailable()) {
                        new DownloadTask().execute( urlImage );
                    } else {
                        activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
                    }
                }
                break;
            }
            // Event 133 runs the same path as tapping the search button, which means applyFilter.
            case 133: {
                onClick(searchButton);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Lay feedback detail theo id noteId
     *
     * @param fbDetailDto
     * @return void
     */
    private void requestFeedbackDetail(FeedbackDetailDto fbDetailDto) {
        activity.showProgressDialog(getString(R.string.loading), false);
        Bundle data = new Bundle();
        data.putSerializable("FEEDBACK_DETAIL_DTO", fbDetailDto);
        executeRequest(data, 214, ActionRouter.getInstance());
    }

    /**
     * Reset trang thai moi
     */
    private void resetFilters() {
        statusIndex = 0;
        problemTypeIndex = 0;
        stateFilter = "";
        problemTypeFilter = "";
        fromDate = "";
        toDate = "";
        endDatePicker.setDateText("");
        startDatePicker.setDateText("");
        try {
            startDatePicker.setDateText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
                    DateUtils.getDisplayDateFormat().toPattern()));
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        }
        try {
            endDatePicker.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
                    DateUtils.getDisplayDateFormat().toPattern()));
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        }
        statusSpinner.setSelection(0);
        // Nulling the cached entries makes the next populateSpinners call rebuild them from the
        // response.
        statusItems = null;
        problemTypeItems = null;
    }

    @Override
    protected void receiveBroadcast(int p_broadcastID, Bundle p_bundle) {
        switch (p_broadcastID) {
            // Broadcast 9 resets and reloads page 1, with filter data, only while this fragment is
            // visible.
            case 9: {
                if (isVisible()) {
                    resetFilters();
                    if (noteListData != null) {
                        noteListData.items.clear();
                    }
                    needReload = true;
                    loadNotes(1, 1, true);
                }
                break;
            }

            // Broadcast 135, also sent by the dragger, toggles the search panel; it is ignored
            // before initViews has run.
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
                super.receiveBroadcast(p_broadcastID, p_bundle);
                break;
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        selectedFeedback = noteListData.items.get(position);
        Bundle b = new Bundle();
        b.putSerializable("INTENT_NOTE_DETAIL_OBJECT", selectedFeedback);
        executeAfterRequest(b, 248, ActionRouter.getInstance());
    }
}
