/*
 * Shows a supervisor's paged list of customer visits with images, filtered by customer name,
 * visit-plan weekday, staff member and a date range. Each page request goes out through loadPage
 * as action 142. onDataEvent takes the response, fills the staff spinner on the first load and
 * hands the rows to updateList, which appends them to ImageAdapter. When the list draws its last
 * row and more items remain, the adapter calls onItemSelected3 to fetch the next page, so page,
 * totalCount, totalPage and firstLoad are shared by the request, response and adapter code. search
 * and readDateFilters turn the widgets into query fields, and tapping a row sends action 58 with
 * that customer's details.
 */
package com.jalrolix.function.supervisor.album;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.control.FilterState;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.control.SupervisorImageRow;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.AlbumDetail;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.CustomerVisit;
import com.jalrolix.function.dto.view.ImageListDto;
import com.jalrolix.function.dto.view.SelectItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Listens to its own buttons, date boxes, spinners, paging callbacks and row and menu events, so
 * most user input ends up in onClick, search or loadPage.
 */
public class SupervisorImageListFragment extends BaseFragment
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener,
        PageSelectListener, ItemClickListener {
    /**
     * Event ids for the menu entries; MENU_ID_CUSTOMER also arrives through onItemClick and opens
     * the customer list.
     */
    private static final int MENU_ID_PICTURE = 17;
    private static final int MENU_ID_CUSTOMER = 15;

    /**
     * Pages are numbered from 1, and FIRST_PAGE doubles as the GET_TOTAL_PAGE flag, so every
     * first-page request also asks for the total item count.
     */
    private static final int FIRST_PAGE = 1;
    private static final int SECOND_PAGE = 2;
    public static final String CLASS_NAME = SupervisorImageListFragment.class.getName();

    TextView headerText;
    TextView notSaleText;

    DMSButtonWhite searchButton;
    DMSButtonWhite closeButton;
    LinearLayout searchLayout;

    SwipeRefreshLayout imageSwipeRefresh;
    private DMSEditTextClearable customerNameInput;
    private Button searchBtn;
    private Spinner staffSpinner;
    private Spinner lineSpinner;
    private DMSEditTextDatePicker fromDateInput;
    private DMSEditTextDatePicker toDateInput;
    /**
     * Index into the weekday labels sent as the visit plan; the last index is the default that
     * search treats as no line filter.
     */
    private int linePosition;
    private int staffPosition;
    /**
     * Dates as typed in display format, compared with the default range in search; fromDateQuery
     * and toDateQuery hold the same dates as yyyy-MM-dd for the request.
     */
    private String searchFromDate;
    private String searchToDate;
    private boolean searching;
    private String programId;
    private int staffId;
    /**
     * 1 when the latest request asked for the total count and 0 for later pages; onDataEvent and
     * updateList copy totalItem only while it is above zero.
     */
    private int totalPage;
    private Button reInputBtn;
    private boolean fromCustomer;
    /**
     * Outlives the view; when present, onCreateView reattaches the saved spinner adapters instead
     * of building new ones. Its items hold only the most recent page.
     */
    public ImageListDto imageListData;
    /**
     * Scroll position of the list, saved in onPause and restored in onCreateView.
     */
    public Parcelable listState;
    StringSpinnerAdapter lineAdapter;
    StringSpinnerAdapter typeAdapter;
    StringSpinnerAdapter staffAdapter;
    ImageView mapImage1;
    ImageView mapImage2;
    public ListView customerList;
    SupervisorImageListFragment.ImageAdapter adapter;
    View rootView;
    LinearLayout noResultLayout;
    /**
     * Set when a row is opened so the next updateList still refreshes totalCount even for a
     * later-page response.
     */
    boolean pendingSelect = false;
    private int page = FIRST_PAGE;
    /**
     * Starts at -1, so onItemSelected3 loads nothing more until a first-page response sets a real
     * total.
     */
    private int totalCount = -1;
    /**
     * True until a response arrives; while true a response replaces the staff list and rebuilds
     * the staff spinner.
     */
    private boolean firstLoad = true;
    private ArrayList<SelectItem> typeList = null;
    private String customerNameQuery = "";
    private String fromDateQuery = "";
    private String toDateQuery = "";

    /**
     * Creates the fragment with its arguments bundle attached.
     */
    public static SupervisorImageListFragment newInstance(Bundle args) {
        SupervisorImageListFragment f = new SupervisorImageListFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.im_layout_supervisor_image_list, container, false);
        rootView = v;
        // Every widget below is looked up in the view returned by the base class, not directly in
        // the inflated layout.
        View view = super.onCreateView(inflater, v, savedInstanceState);

        this.setTitle(getString(R.string.TITLE_VIEW_IMAGE_LIST));

        customerNameInput = (DMSEditTextClearable) view.findViewById(R.id.edCusName);
        ViewUtils.setMaxLength(customerNameInput, 250);
        staffSpinner = (Spinner) view.findViewById(R.id.spStaff);
        mapImage1 = (ImageView) view.findViewById(R.id.id_iv_map1);
        mapImage2 = (ImageView) view.findViewById(R.id.id_iv_map2);
        lineSpinner = (Spinner) view.findViewById(R.id.spLine);
        staffSpinner.setOnItemSelectedListener(this);
        lineSpinner.setOnItemSelectedListener(this);

        // The line spinner is shown only when the profile's routing flag is 1.
        if (GlobalInfo.getInstance().getIsRouting() == 1) {
            lineSpinner.setVisibility(View.VISIBLE);
        } else {
            lineSpinner.setVisibility(View.GONE);
        }

        searchBtn = (Button) view.findViewById(R.id.btSearch);
        searchBtn.setOnClickListener(this);

        reInputBtn = (Button) view.findViewById(R.id.btReInput);
        reInputBtn.setOnClickListener(this);

        customerNameInput = (DMSEditTextClearable) view.findViewById(R.id.edCusName);
        fromDateInput = (DMSEditTextDatePicker) view.findViewById(R.id.edFromDate);
        toDateInput = (DMSEditTextDatePicker) view.findViewById(R.id.edToDate);
        toDateInput.setHint(R.string.TEXT_HINT_INPUT_TIME_STOP);
        fromDateInput.setHint(R.string.TEXT_HINT_INPUT_TIME_START);
        toDateInput.setOnTouchListener(this);
        fromDateInput.setOnTouchListener(this);
        // The picker icon hides the keyboard and records this box as the activity's current picker
        // before the dialog opens with the box's current text.
        toDateInput.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
            @Override
            public void onDatePickerClick(View paramView) {
                ViewUtils.hideKeyboard(getActivity(), toDateInput);
                activity.currentDatePicker = toDateInput;
                activity.showDatePickerDialog(0, toDateInput.getDateText().toString(), true);
            }

            @Override
            public void setClickListener(View.OnClickListener onClickButtonUndo) {

            }
        });

        fromDateInput.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
            @Override
            public void onDatePickerClick(View paramView) {
                ViewUtils.hideKeyboard(getActivity(), fromDateInput);
                activity.currentDatePicker = fromDateInput;
                activity.showDatePickerDialog(0, fromDateInput.getDateText().toString(), true);
            }

            @Override
            public void setClickListener(View.OnClickListener onClickButtonUndo) {

            }
        });
        // The default range runs from two months before today up to today, written in display
        // format.
        fromDateInput.setDateText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
                DateUtils.getDisplayDateFormat().toPattern()));
        toDateInput.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
                DateUtils.getDisplayDateFormat().toPattern()));

        customerList = (ListView) view.findViewById(R.id.lvCustomer);
        setListView(customerList);
        noResultLayout = (LinearLayout) view.findViewById(R.id.llNoResult);

        initHeader(view, inflater);

        closeButton = (DMSButtonWhite) view.findViewById(R.id.ll_close);
        closeButton.setOnClickListener(this);

        searchButton = (DMSButtonWhite) view.findViewById(R.id.ll_search);
        searchButton.setOnClickListener(this);
        searchLayout = (LinearLayout) view.findViewById(R.id.viewSearch);
        mapImage1 = (ImageView) view.findViewById(R.id.id_iv_map1);
        mapImage2 = (ImageView) view.findViewById(R.id.id_iv_map2);
        notSaleText = (TextView) view.findViewById(R.id.tv_customer_not_sale);
        imageSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_list_image);
        imageSwipeRefresh.setColorSchemeResources(new int[]{R.color.BLUE});
        imageSwipeRefresh.setProgressViewOffset(false, 0, 200);
        imageSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 1500 ms, then clears the rows and fetches the first page
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clear();
                        imageSwipeRefresh.setRefreshing(false);
                        page = FIRST_PAGE;
                        loadPage(FIRST_PAGE, FIRST_PAGE);
                    }
                }, 1500);
            }
        });

        // With data already loaded, the saved spinner adapters are reattached; an existing row
        // adapter is emptied and the first page fetched again.
        if (imageListData != null && page > 0) {
            lineSpinner.setAdapter(lineAdapter);
            staffSpinner.setAdapter(staffAdapter);
            if (adapter == null) {
                updateList();
            } else {
                adapter.clear();
                loadPage(FIRST_PAGE, FIRST_PAGE);
            }

        } else {
            // First creation: the line spinner starts on the last weekday label, the filters
            // return to defaults, the date boxes are read into query fields and the first page is
            // requested.
            lineAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, DisplayConstants.getWeekdayLabels());
            lineSpinner.setAdapter(lineAdapter);
            linePosition = DisplayConstants.getWeekdayLabels().length - 1;
            lineSpinner.setSelection(linePosition);
            resetFilters();
            this.readDateFilters();
            loadPage(FIRST_PAGE, FIRST_PAGE);
        }
        // The row adapter is created once and kept, so later views reuse the same instance and its
        // loaded rows.
        if (adapter == null) {
            adapter = new SupervisorImageListFragment.ImageAdapter(activity, 0, new ArrayList<CustomerVisit>(), this);
        }
        customerList.setAdapter(adapter);
        if (listState != null) {
            customerList.onRestoreInstanceState(listState);
        }
        setTitle(R.string.TITLE_VIEW_IMAGE_LIST);
        View imgDrag = view.findViewById(R.id.imgDragger);
        if (imgDrag != null) {
            imgDrag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dragger toggles the search panel by raising the same event 135 that
                    // receiveBroadcast handles.
                    broadcastAction(135, new Bundle());
                }
            });
        }
        DateUtils.setSearchActionListener(customerNameInput, this);
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The name box is emptied before the base restore runs.
        customerNameInput.setText("");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume puts the date boxes back to the default range, two months back up to today.
        fromDateInput.setDateText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
                DateUtils.getDisplayDateFormat().toPattern()));
        toDateInput.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
                DateUtils.getDisplayDateFormat().toPattern()));
    }

    /**
     * Shows the picture and customer menu entries, the customer entry with a count of 4, and
     * selects entry 1.
     */
    private void setupMenu() {
        showMenuText(DateUtils.getString(R.string.TEXT_PICTURE), R.drawable.menu_picture_icon, MENU_ID_PICTURE);
        showMenuTextWithCount(DateUtils.getString(R.string.TEXT_CUSTOMER), R.drawable.menu_customer_icon, MENU_ID_CUSTOMER, 4);
        setMenuSelection(1);
    }

    /**
     * Adds the visit-plan header row only when mock mode is on and the layout has the header
     * container; the header text is visible only with routing on.
     */
    private void initHeader(View view, LayoutInflater inflater) {
        if (AppConfig.isMockEnabled()) {
            LinearLayout header = (LinearLayout) view.findViewById(R.id.llHeader);
            if (header != null) {
                View headerRow = inflater.inflate(R.layout.im_layout_supervisor_image_list_header, header);
                headerText = (TextView) headerRow.findViewById(R.id.tvVisitPlan);
                if (GlobalInfo.getInstance().getIsRouting() == 1) {
                    headerText.setVisibility(View.VISIBLE);
                } else {
                    headerText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sends one page request as action 142. reqPage is the page wanted and gettotalPage is 1 to
     * ask for the total count, 0 otherwise; that value is kept in totalPage so the response knows
     * whether to take the total. Filters come from the query fields, not the widgets, so search or
     * readDateFilters must run first for edits to count.
     */
    private void loadPage(int reqPage, int gettotalPage) {
        activity.showProgressDialog();
        ViewUtils.hideKeyboard(activity, customerNameInput);
        Bundle b = new Bundle();
        this.totalPage = gettotalPage;
        b.putInt("page", reqPage);
        b.putInt("GET_TOTAL_PAGE", gettotalPage);
        // The customer name is sent only when non-empty, trimmed and normalized for searching.
        if (!StringUtils.isNullOrEmpty(customerNameQuery)) {
            b.putString("CUSTOMER_NAME", StringUtils.normalizeSearchText(customerNameQuery.trim()));
        }
        // The visit plan is derived from the weekday label at linePosition.
        b.putString("VISIT_PLAN", DateUtils.getVisitPlan(DisplayConstants.getWeekdayLabels()[linePosition]));
        b.putString("displayProgramId", programId);
        b.putInt("staffId", staffId);
        b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id));
        b.putString("FROM_DATE", fromDateQuery);
        b.putString("TO_DATE", toDateQuery);
        b.putBoolean("isSearch", searching);
        b.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id));
        b.putString("staffGroupId", GlobalInfo.getInstance().getProfile().getUserInfo().staffGroupId);
        executeRequest(b, 142, SupervisorActionHandler.getInstance());
    }

    /**
     * Copies each date box into searchFromDate and searchToDate, and when the text matches the
     * date pattern and parses, into fromDateQuery and toDateQuery as yyyy-MM-dd. An empty box
     * clears both fields for that end of the range.
     */
    public void readDateFilters() {
        Pattern datePattern = Pattern.compile(StringUtils.getString(activity, R.string.TEXT_DATE_TIME_PATTERN));
        if (!StringUtils.isNullOrEmpty(fromDateInput.getDateText().toString())) {
            searchFromDate = fromDateInput.getDateText().toString().trim();
            if (!datePattern.matcher(searchFromDate).matches()) {
                activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                // A start date that fails the pattern shows a toast and returns, so the end date
                // is not read on this call.
                return;
            } else {
                try {
                    Date startDate = DateUtils.parseDate(searchFromDate, "");
                    fromDateQuery = DateUtils.formatDate(startDate, "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            }
        } else {
            searchFromDate = "";
            fromDateQuery = "";
        }

        if (!StringUtils.isNullOrEmpty(toDateInput.getDateText().toString())) {
            searchToDate = toDateInput.getDateText().toString().trim();
            if (!datePattern.matcher(searchToDate).matches()) {
                // toDateQuery is written only when the end text matches and parses; otherwise a
                // toast is shown and the field keeps what it held.
                activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
            } else {
                Date stopDate;
                try {
                    stopDate = DateUtils.parseDate(searchToDate, "");
                    toDateQuery = DateUtils.formatDate(stopDate, "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                }
            }
        } else {
            searchToDate = "";
            toDateQuery = "";
        }
    }

    @Override
    public void onPause() {
        // Saves the list's scroll state so the next onCreateView can restore it.
        listState = customerList.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onDataEvent(AppMessage action) {
        // After the first response, items are replaced with only the newest page, and the staff
        // list is replaced only on a first load. updateList then appends items to the adapter, so the adapter builds
        // up all pages while imageListData.items holds just the latest one.
        switch (action.getContext().action) {
            case 142:
                // The first response becomes imageListData itself; later responses copy their rows
                // into it.
                ImageListDto tmp1 = (ImageListDto) action.getData();
                if (imageListData != null) {
                    imageListData.items.clear();
                    imageListData.items.addAll(tmp1.items);
                    if (firstLoad) {
                        imageListData.staffInfo.staffList.clear();
                        imageListData.staffInfo.staffList.addAll(tmp1.staffInfo.staffList);
                    }
                } else {
                    imageListData = tmp1;
                }
                // Only first-page responses, with totalPage 1, supply the total that stops paging,
                // so both the adapter and the data take it here.
                if (imageListData != null && this.totalPage > 0) {
                    adapter.totalCount = tmp1.totalItem;
                    imageListData.totalItem = tmp1.totalItem;
                }
                // On the first response page is set back to the first page and the staff spinner
                // is built from the staff list just received.
                if (firstLoad) {
                    firstLoad = false;
                    page = FIRST_PAGE;
                    updateStaffSpinner();
                }
                if (imageListData != null && imageListData.items != null) {
                    updateList();
                    // An empty latest page shows the no-result panel; the adapter count is then
                    // passed to updateListVisibility as well.
                    if (imageListData.items.size() > 0) {
                        noResultLayout.setVisibility(View.GONE);
                        customerList.setVisibility(View.VISIBLE);
                    } else {
                        noResultLayout.setVisibility(View.VISIBLE);
                        customerList.setVisibility(View.GONE);
                    }
                } else {
                    noResultLayout.setVisibility(View.VISIBLE);
                    customerList.setVisibility(View.GONE);
                }
                updateListVisibility(customerList, adapter.getCount());
                // The count label changes only when the total is above zero, so a zero total
                // leaves the earlier text in place.
                if (tmp1 != null && tmp1.totalItem > 0)
                    notSaleText.setText("" + tmp1.totalItem);
                activity.closeProgressDialog();
                break;
            default:
                super.onDataEvent(action);
                break;
        }
    }

    /**
     * Builds the album-type choices once per reset: an "All" entry with an empty value, then one
     * entry per AlbumDetail with its id as value. For details with ids 3 and 7 the values are "",
     * "3" and "7". resetFilters clears typeList so the next call rebuilds the adapter.
     */
    private void buildTypeAdapter(List<AlbumDetail> types) {
        if (typeList == null) {
            typeList = new ArrayList<SelectItem>();
            SelectItem o = new SelectItem();
            o.name = DateUtils.getString(R.string.ALL);
            o.value = "";
            typeList.add(o);
            if (types != null) {
                for (int i = 0, size = types.size(); i < size; i++) {
                    AlbumDetail obj = types.get(i);
                    o = new SelectItem();
                    o.name = obj.name;
                    o.value = String.valueOf(obj.id);
                    typeList.add(o);
                }
            }

            String arrData[] = new String[typeList.size()];
            for (int i = FIRST_PAGE - FIRST_PAGE, size = arrData.length; i < size; i++) {
                arrData[i] = typeList.get(i).name;
            }
            typeAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, arrData);
        }

    }

    /**
     * Builds the staff spinner labels: the first entry shows only the name and the rest show code,
     * a dash and the name, so code A1 with name Staff reads "A1-Staff". The selection returns to
     * staffPosition; with no staff the spinner gets an empty adapter and is disabled.
     */
    private void updateStaffSpinner() {
        if (imageListData != null && imageListData.staffInfo != null) {
            String[] staffLabels = new String[imageListData.staffInfo.staffList.size()];
            for (int i = 0; i < imageListData.staffInfo.staffList.size(); i++) {
                if (i == FIRST_PAGE - FIRST_PAGE) {
                    staffLabels[i] = imageListData.staffInfo.staffList.get(i).staff.staffName;
                } else {
                    staffLabels[i] = imageListData.staffInfo.staffList.get(i).staff.staffCode + "-"
                            + imageListData.staffInfo.staffList.get(i).staff.staffName;
                }
            }
            if (imageListData.staffInfo.staffList != null && imageListData.staffInfo.staffList.size() > 0) {
                staffSpinner.setEnabled(true);
                staffAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, staffLabels);

                staffSpinner.setAdapter(staffAdapter);
                staffSpinner.setSelection(staffPosition);
            } else {
                staffAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                        new String[]{});
                staffSpinner.setAdapter(staffAdapter);
                staffSpinner.setEnabled(false);
            }
        }
    }

    @Override
    public void onErrorEvent(AppMessage action) {
        activity.closeProgressDialog();
        super.onErrorEvent(action);
    }

    /**
     * Takes the total from imageListData when the last request asked for it, or when a row was
     * just opened, then appends the latest page to the adapter.
     */
    private void updateList() {
        if (this.totalPage > 0) {
            totalCount = imageListData.totalItem;
            notSaleText.setText("" + imageListData.totalItem);
        } else if (pendingSelect) {
            pendingSelect = false;
            totalCount = imageListData.totalItem;
        }
        adapter.notifyDataSetChanged();
        // Rows are appended, not replaced, so the adapter holds every page loaded since its last
        // clear.
        if (imageListData.items.size() > 0) {
            adapter.addAll(imageListData.items);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Both the panel's search button and the button inside the search form run search; the
     * re-input button only empties the widgets.
     */
    @Override
    public void onClick(View paramView) {
        super.onClick(paramView);
        switch (paramView.getId()) {
            case R.id.ll_close:
                searchLayout.setVisibility(View.GONE);
                ViewUtils.hideKeyboard(getActivity());
                break;
            case R.id.ll_search:
                search();
                break;
            case R.id.btSearch:
                search();
                break;
            case R.id.btReInput:
                clearInputs();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the widgets into the query fields, then compares them with the defaults: name empty,
     * program empty, dates equal to the two-month range, line on the last label and no staff. Any
     * difference leads to the date checks before a request is sent.
     */
    public void search() {
        searching = true;
        customerNameQuery = customerNameInput.getText().toString().trim();
        this.linePosition = lineSpinner.getSelectedItemPosition();
        this.staffPosition = staffSpinner.getSelectedItemPosition();
        // The staff id comes from the staff list entry at the spinner position; the id falls to 0
        // when no position is selected, and stays unchanged when no staff list is loaded.
        if (imageListData != null && imageListData.staffInfo != null && imageListData.staffInfo.staffList.size() > 0) {
            if (staffPosition >= 0 && !StringUtils.isNullOrEmpty(String.valueOf(imageListData.staffInfo.staffList.get(staffPosition).staff.staffId))) {
                staffId = Integer.valueOf(imageListData.staffInfo.staffList.get(staffPosition).staff.staffId);
                Log.d("TAG", "" + imageListData.staffInfo.staffList.get(staffPosition).staff.staffId);
            } else {
                staffId = 0;
            }
        }
        ViewUtils.hideKeyboard(activity);
        this.readDateFilters();
        // Rebuilds the default range and turns its start into yyyy-MM-dd as the earliest allowed
        // search date; a parse failure ends the search without a request.
        String startDateStr = DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
                DateUtils.getDisplayDateFormat().toPattern());
        String endDateStr = DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
                DateUtils.getDisplayDateFormat().toPattern());
        Date startDate;
        String limitDateStr;
        try {
            startDate = DateUtils.parseDate(startDateStr, "");
            limitDateStr = DateUtils.formatDate(startDate, "yyyy-MM-dd");
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            return;
        }

        // Any filter changed from its default: validate the dates before searching
        if (!StringUtils.isNullOrEmpty(programId) || !StringUtils.isNullOrEmpty(customerNameQuery)
                || !startDateStr.equals(searchFromDate) || !endDateStr.equals(searchToDate)
                || linePosition != DisplayConstants.getWeekdayLabels().length - 1 || staffId > 0) {
            // Three checks run in order: from against to, the two-month limit against from, then
            // either date against today, each firing when the comparison returns 1. The first that
            // fires shows its alert and no request is sent.
            if (!StringUtils.isNullOrEmpty(fromDateQuery) && !StringUtils.isNullOrEmpty(toDateQuery)
                    && DateUtils.compareDate(fromDateQuery, toDateQuery) == 1) {
                ViewUtils.showAlertDialog(this, activity, DateUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2),
                        DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            } else if (!StringUtils.isNullOrEmpty(fromDateQuery) && DateUtils.compareDate(limitDateStr, fromDateQuery) == 1) {
                ViewUtils.showAlertDialog(this, activity, DateUtils.getString(R.string.TEXT_INVALID_FROM_DATE_FIRST_TWO_MONTH),
                        DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            } else if (DateUtils.compareWithToday(searchToDate, "dd/MM/yyyy") == 1 || DateUtils.compareWithToday(searchFromDate, "dd/MM/yyyy") == 1) {
                ViewUtils.showAlertDialog(this, activity, DateUtils.getString(R.string.TEXT_DATE_TIME_INVALID_3),
                        DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            } else {
                // Valid filters restart paging: the adapter is emptied and page 1 is requested
                // with the total count.
                searching = true;
                page = 1;
                adapter.clear();
                loadPage(1, 1);
            }
        } else if (searching) {
            // With every filter at its default, the display dates are set back to the default
            // range and the first page is reloaded after clearing the adapter.
            page = 1;
            searchFromDate = DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
                    DateUtils.getDisplayDateFormat().toPattern());
            searchToDate = DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
                    DateUtils.getDisplayDateFormat().toPattern());

            if (!StringUtils.isNullOrEmpty(fromDateQuery) && !StringUtils.isNullOrEmpty(toDateQuery)
                    && DateUtils.compareDate(fromDateQuery, toDateQuery) == 1) {
                ViewUtils.showAlertDialog(this, activity, DateUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2),
                        DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            }
            adapter.clear();
            loadPage(1, 1);
        }
    }

    /**
     * Returns every filter field to its default, empties the widgets and the adapter, and clears
     * typeList so type choices are rebuilt; page goes back to 1.
     */
    private void resetFilters() {
        if (adapter != null)
            adapter.clear();
        searching = false;
        linePosition = DisplayConstants.getWeekdayLabels().length - 1;
        staffId = 0;
        staffPosition = 0;
        customerNameQuery = "";
        programId = "";
        page = 1;
        typeList = null;
        clearInputs();
        searchFromDate = DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
                DateUtils.getDisplayDateFormat().toPattern());
        searchToDate = DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
                DateUtils.getDisplayDateFormat().toPattern());
    }

    /**
     * Empties the widgets only; the query fields keep their values until search or readDateFilters
     * runs again.
     */
    private void clearInputs() {
        fromDateInput.setDateText("");
        toDateInput.setDateText("");
        lineSpinner.setSelection(DisplayConstants.getWeekdayLabels().length - 1);
        staffSpinner.setSelection(0);

        customerNameInput.setText("");
    }

    /**
     * Row adapter for customer visits that also drives paging from getView. It keeps its own list
     * in step with the ArrayAdapter storage so rows are read by position from items.
     */
    public class ImageAdapter extends ArrayAdapter<CustomerVisit> {
        /**
         * Total item count from the last first-page response, compared in getView with the rows
         * held.
         */
        int totalCount;
        private ArrayList<CustomerVisit> items;
        private Context context;

        SupervisorImageListFragment fragment;

        public ImageAdapter(Context context, int rId, List<CustomerVisit> objects, SupervisorImageListFragment fragment) {
            super(context, rId, objects);
            // A copy of the starting rows is kept; addAll and clear below update both lists so
            // positions match getCount.
            this.items = new ArrayList<CustomerVisit>(objects);
            this.context = context;
            this.fragment = fragment;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SupervisorImageRow row;

            if (convertView == null) {
                row = new SupervisorImageRow(context);
                row.setListener(SupervisorImageListFragment.this);
                convertView = row;
            } else {
                row = (SupervisorImageRow) convertView;
            }

            // Each row is a SupervisorImageRow that reports clicks back to the fragment, which
            // receives them in onItemSelected2.
            row.bind(position, items.get(position));

            // Reaching the last row while more items exist requests the next page
            if (getCount() == position + 1) {
                if (getCount() < totalCount) {
                    // The fragment then applies its own check of page times 20 against its
                    // totalCount before loading anything.
                    fragment.onItemSelected3((View) null, (Object) null);
                }
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public void addAll(Collection<? extends CustomerVisit> collection) {
            // Appends to the base storage and the mirror list in the same call so getView can
            // index items by any position under getCount.
            super.addAll(collection);
            items.addAll(collection);
            notifyDataSetChanged();
        }

        @Override
        public void clear() {
            // Empties both lists together, which the refresh, search and reset paths rely on
            // before requesting page 1.
            super.clear();
            items.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Requests an album view as action 137 for one customer, sending the display-format dates
     * refreshed from the boxes, type 4 and the album info.
     */
    private void openAlbum(CustomerDto customer, AlbumInfo album) {
        this.readDateFilters();
        Bundle b = new Bundle();
        b.putString("INTENT_CUSTOMER_ID", customer.getCustomerId());
        b.putString("CUSTOMER_NAME", customer.getCustomerName());
        b.putString("customerCode", customer.getCustomerCode());
        b.putString("FROM_DATE", searchFromDate);
        b.putString("TO_DATE", searchToDate);
        b.putInt("type", 4);
        b.putSerializable("album_info", album);
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        executeRequest(b, 137, SaleActionHandler.getInstance());
    }

    @Override
    public void onItemClick(int eventType, View control, Object data) {
        switch (eventType) {
            case MENU_ID_CUSTOMER:
                gotoCustomerList();
                break;
            case 133:
                onClick(searchButton);
                break;
            default:
                super.onItemClick(eventType, control, data);
                break;
        }
    }

    /**
     * Opens the customer list as action 64 through executeAfterRequest.
     */
    private void gotoCustomerList() {
        executeAfterRequest(new Bundle(), 64, SupervisorActionHandler.getInstance());
    }

    @Override
    public void onItemSelected3(View paramView, Object paramObject) {
        if (page * 20 <= totalCount) {
            loadPage(++page, 0);
        }
    }

    @Override
    public void onItemSelected2(int paramInt, View ItemSelectedView, Object paramObject) {
        switch (paramInt) {
            case 0:
                pendingSelect = true;
                CustomerVisit cv = (CustomerVisit) paramObject;
                CustomerDto temp = new CustomerDto();
                temp.customerId = cv.customerId;
                temp.customerCode = cv.customerCode;
                temp.customerName = cv.customerName;
                temp.shortCode = cv.shortCode;
                temp.setAddress(cv.address);
                temp.setStreet(cv.street);
                temp.setPhone(cv.phone);
                temp.setMobile(cv.mobile);
                AlbumInfo album = new AlbumInfo();
                album.setAlbumType(cv.albumType);
                this.openCustomer(temp, cv.staffId);
                break;
            default:
                break;
        }
    }

    /**
     * Sends action 58 with the customer, the from flag, the shop and owner ids, an empty
     * FilterState and the staff id as text.
     */
    private void openCustomer(CustomerDto customer, int idstaff) {
        Bundle b = new Bundle();
        b.putSerializable("customerDTO", customer);
        b.putBoolean("from", fromCustomer);
        b.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        b.putSerializable("displayProgramModel", new FilterState());
        b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id));
        b.putString("staffId", Integer.toString(idstaff));
        executeRequest(b, 58, SupervisorActionHandler.getInstance());
    }

    @Override
    public boolean onTouch(View v, MotionEvent paramMotionEvent) {
        if (v == fromDateInput && paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
            activity.currentDatePicker = fromDateInput;
            activity.showDatePickerDialog(0, fromDateInput.getDateText().toString(), true);
        }
        if (v == toDateInput && paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
            activity.currentDatePicker = toDateInput;
            activity.showDatePickerDialog(0, toDateInput.getDateText().toString(), true);
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parpaNt, View view, int position, long id) {
        if (parpaNt == lineSpinner && this.linePosition != position) {
            this.linePosition = position;
            if (imageListData != null && imageListData.staffInfo != null) {
                this.onClick(searchButton);
            }
        } else if (parpaNt == staffSpinner && staffPosition != position) {
            staffPosition = position;
            Log.d("TAG", "" + staffPosition);
            customerNameInput.setText("");
            if (staffPosition != -1 && staffSpinner.getAdapter() != null) {
                if (imageListData != null && imageListData.staffInfo != null) {
                    this.onClick(searchButton);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    protected void receiveBroadcast(int aActionEventCode, Bundle aData) {
        switch (aActionEventCode) {
            case 9:
                if (isVisible()) {
                    if (imageListData != null) {
                        imageListData.items.clear();
                    }
                    firstLoad = true;
                    resetFilters();
                    this.readDateFilters();
                    loadPage(FIRST_PAGE, FIRST_PAGE);
                }
                break;
            case 135:
                if (searchLayout != null) {
                    if (searchLayout.getVisibility() == View.GONE) {
                        searchLayout.setVisibility(View.VISIBLE);
                    } else {
                        searchLayout.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                super.receiveBroadcast(aActionEventCode, aData);
                break;
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        page = 1;
    }
}
