/*
 * Shows a paged list of follow-up problems for the current user's profile, with a filter panel
 * (staff, status, problem type, customer and date range) and a customer picker popup. Every server
 * call goes through executeRequest with a numeric action code, and onDataEvent handles each reply
 * by that same code: 231 for problem pages, 232 for customer pages, 209 for one problem's detail,
 * and 102 and 214 after updates. The needReload flag decides whether the next 231 reply replaces
 * the list or is appended to it, so the paths that start a fresh query set it before calling
 * loadProblems. Filter choices live in fields such as staffId and statusCode, which loadProblems
 * copies into each request.
 */
package com.jalrolix.function.ui.followproblem;




import com.jalrolix.function.supervisor.adapter.CustomerSearchPopup;
import com.jalrolix.function.followproblem.FollowProblemAdapter;
import com.jalrolix.function.followproblem.FollowProblemDetailView;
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
import android.widget.Button;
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
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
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
 * Serves as the touch listener for the date and customer fields, the item listener for the three
 * filter spinners, the list's paging callback, and the PageLoader through which the customer popup
 * asks for more pages.
 */
public class FollowProblemFragment extends BaseFragment implements View.OnTouchListener,
														AdapterView.OnItemSelectedListener, PageSelectListener, 
														CustomerSearchPopup.PageLoader {
	private static final int MODE_ADD = 1;
	private static final int MODE_EDIT = 2;
	/**
	 * Passed to the detail view's setPosition when the detail dialog is first built.
	 */
	private static final int DETAIL_MODE = 8;
	
	private static final int SORT_ASC = 1;
	private static final int SORT_DESC = 2;
	
	/**
	 * Action codes handled by onItemClick; confirmUpdate sends ACTION_AGREE and ACTION_DENY. Their
	 * values 3 to 7 stay distinct from the other codes in that switch (1, 2, 8 and 133).
	 */
	public static final int ACTION_AGREE = 3;
	public static final int ACTION_DENY = 4;
	public static final int ACTION_EDIT = 5;
	public static final int ACTION_REFRESH = 6;
	public static final int ACTION_DELETE = 7;
	
	public static final String TAG = FollowProblemFragment.class.getName();
	View rootView;
	
	FloatingActionButton btnAddNote;
	
	Button btnSearch;
	
	ListView listProblems;
	
	LinearLayout layoutNoResult;

	SwipeRefreshLayout refreshLayout;
	
	TextView tvTotalCount;
	
	/**
	 * Scroll state of the problem list, saved in onPause and reapplied by refreshList only when it
	 * builds a new adapter.
	 */
	public Parcelable listState;
	/**
	 * Accumulated list data: the first 231 reply becomes this object, and later replies either
	 * append their items or, under needReload, replace them.
	 */
	public NoteListDto problemData;
	
	CustomerSearchPopup customerPopup;
	AbstractAlertDialog customerDialog;
	/**
	 * Holds the latest page of customers handed to the popup, along with the code last searched.
	 */
	CustomerPage customerPage;
	CustomerDto selectedCustomer;
	AbstractAlertDialog detailDialog;
	FollowProblemDetailView detailView;
	/**
	 * Problem last opened from the list; the 102, 209 and 214 handlers all refetch or show the
	 * detail of this item.
	 */
	FeedbackDto selectedProblem;

	LinearLayout layoutWrapper, layoutFooter;

	/* Search panel */
	LinearLayout searchPanel;
	DMSButtonWhite btnCloseFilter;
	private LinearLayout layoutHeader;

	DMSButtonWhite btnSearchFilter;

	private FollowProblemAdapter problemAdapter;
	
	private boolean isListReady;
	/**
	 * True while a problem page or a customer page is in flight. Both paths share this flag, so
	 * onItemSelected3 and the popup's isLoading read the same value, and each reply handler clears
	 * it.
	 */
	private boolean loadingPage;
	/**
	 * When true, the next 231 reply clears the current items and drops the adapter, so refreshList
	 * rebuilds both the adapter and the total label; the handler resets the flag afterward.
	 */
	private boolean needReload;
	/**
	 * Set before an update so that the detail reply which follows it (209) also reloads the first
	 * page of the list.
	 */
	private boolean refreshAfterUpdate;
	
	Spinner spinnerStaff;
	DMSEditTextClearable edtCustomerCode;
	Spinner spinnerStatus;
	DMSEditTextDatePicker edtStartDate;
	DMSEditTextDatePicker edtEndDate;
	Spinner spinnerProblemType;
	
	/**
	 * Filter entries built once by setupFilterData; null means not yet built, and resetFilters
	 * sets them back to null to force a rebuild.
	 */
	private List<SelectItem> staffItems = null;
	private List<SelectItem> statusItems = null;
	private List<SelectItem> problemTypeItems = null;
	/**
	 * Filter values sent by loadProblems; an empty string leaves that filter out of the request.
	 */
	private String staffId = "";
	private String statusCode = "";
	private String problemTypeCode = "";
	private String customerCode = "";
	private String fromDate = "";
	private String toDate = "";
	/**
	 * Search text for the customer picker, sent as customerCode in every customer page request.
	 */
	private String pendingCustomerCode = "";
	
	
	/**
	 * Spinner positions remembered so that rebuilt spinners reselect them and onItemSelected can
	 * ignore a position it already holds.
	 */
	private int staffIndex = 0;
	/**
	 * Page of the last problem request, -1 until the first load; the next page is currentPage + 1.
	 */
	private int currentPage = -1;
	private int customerPageIndex = 1;
	/**
	 * Total from the last customer reply that asked for it; -1 means unknown, which makes
	 * hasMorePages return false.
	 */
	private int totalPages = -1;
	private int statusIndex = 0;
	private int problemTypeIndex = 0;
	
	public static FollowProblemFragment newInstance(Bundle bundle) {
        final FollowProblemFragment f = new FollowProblemFragment();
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
       // Created here so that loadCustomerList can write its customerCode before any reply
       // arrives.
       customerPage = new CustomerPage();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_follow_problem_list_asm_view, container, false);
		View v = super.onCreateView(inflater, layout, savedInstanceState);
		rootView = layout;
		initViews(v,inflater);
		setTitle(R.string.TEXT_FOLLOW_PROBLEM);
		// Data kept from an earlier view of this fragment is cleared and its adapter dropped, so
		// the page-1 load below starts from an empty list.
		if (problemData != null) {
			if (problemData.items.size() > 0) {
				problemData.items.clear();
				problemAdapter = null;
			}
		}
		// Makes the first reply replace rather than append, and asks for page 1 together with its
		// total (getTotalPage 1).
		needReload = true;
		loadProblems(1, 1, true);
		ViewUtils.hideKeyboard(getActivity());
		return v;
	}
	
	public void initViews(View v, LayoutInflater inflater) {
		searchPanel = (LinearLayout) v.findViewById(R.id.viewSearch);
		btnCloseFilter = (DMSButtonWhite) v.findViewById(R.id.id_tv_close);
		btnSearchFilter = (DMSButtonWhite) v.findViewById(R.id.id_tv_search);
		btnCloseFilter.setOnClickListener(this);
		btnSearchFilter.setOnClickListener(this);
		tvTotalCount = (TextView) v.findViewById(R.id.tv_follow_problem);

		spinnerStaff = (Spinner) v.findViewById(R.id.spinnerStaffCode);
		spinnerStaff.setOnItemSelectedListener(this);

		edtCustomerCode = (DMSEditTextClearable) v.findViewById(R.id.tvCustomerCode);
		// layoutHeader is only looked up in mock mode, and the 231 handler only touches it in mock
		// mode.
		if (AppConfig.isMockEnabled()) {
			layoutHeader = (LinearLayout) v.findViewById(R.id.llHeader);
		}
		edtCustomerCode.setOnTouchListener(this);
		edtCustomerCode.setClearButtonEnabled(false);

		spinnerStatus = (Spinner) v.findViewById(R.id.spinnerStatus);
		spinnerStatus.setOnItemSelectedListener(this);
		edtStartDate = (DMSEditTextDatePicker) v.findViewById(R.id.edTN);
		edtStartDate.setOnTouchListener(this);
		edtEndDate = (DMSEditTextDatePicker) v.findViewById(R.id.edDN);
		edtEndDate.setOnTouchListener(this);
		edtEndDate.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_STOP);
		edtStartDate.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_START);
		// Each date field records itself as activity.currentDatePicker and then opens the
		// activity's date picker with its current text.
		edtEndDate.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
			@Override
			public void onDatePickerClick(View v) {
				ViewUtils.hideKeyboard(getActivity(), edtEndDate);
				activity.currentDatePicker = edtEndDate;
				activity.showDatePickerDialog(0, edtEndDate.getDateText()
						.toString(), true);
			}

			@Override
			public void setClickListener(View.OnClickListener v) {
			}
		});
		edtStartDate.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
			@Override
			public void onDatePickerClick(View v) {
				ViewUtils.hideKeyboard(getActivity(), edtStartDate);
				activity.currentDatePicker = edtStartDate;
				activity.showDatePickerDialog(0, edtStartDate.getDateText()
						.toString(), true);
			}

			@Override
			public void setClickListener(View.OnClickListener v) {
			}
		});
		spinnerProblemType = (Spinner) v.findViewById(R.id.spinnerTypeProblem);
		spinnerProblemType.setOnItemSelectedListener(this);
				
		btnAddNote = (FloatingActionButton)v.findViewById(R.id.btAddNote);
		btnSearch = (Button)v.findViewById(R.id.btSearch);
		btnSearch.setOnClickListener(this);
		btnAddNote.setOnClickListener(this);
		listProblems = (ListView)v.findViewById(R.id.listFollowProblem);
		setListView(listProblems);
		layoutNoResult = (LinearLayout)v.findViewById(R.id.llNoResult);
		refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.srl_list_follow_problem);
		refreshLayout.setProgressViewOffset(false, 0, 200);
		// A pull re-renders the data already held after 1.5 seconds; refreshList sends no request.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                 new Handler().postDelayed(new Runnable() {                         
                     @Override
                     public void run() {
                         refreshList();
                         refreshLayout.setRefreshing(false); // Disable the progress indicator
                     }
                 }, 1500);
            }
        });

		// In mock mode an extra header layout is inflated into llHeader, the same view that
		// layoutHeader points to.
		if(AppConfig.isMockEnabled()) {
			View headerView = inflater.inflate(R.layout.fo_layout_follow_problem_list_header,null);
			LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.llHeader);
			llHeader.addView(headerView);
		}
		// When the view is rebuilt but the adapter survived, the list is reattached to it.
		if (problemAdapter != null) {
			listProblems.setAdapter(problemAdapter);
		}

		// The dragger handle broadcasts action 135, which receiveBroadcast handles by toggling the
		// search panel.
		View dragger = v.findViewById(R.id.imgDragger);
		if (dragger != null) {
			dragger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					broadcastAction(135, new Bundle());
				}
			});
		}
	}
	
	/**
	 * Sends request 231 for one page of problems. getTotalPage is 1 for a fresh query and 0 for
	 * follow-on pages; filter fields are added only when non-empty, and the user, shop and group
	 * ids come from the stored profile.
	 */
	private void loadProblems(int page, int getTotalPage, boolean checkRequestCombobox) {
		// An emptied customer field drops the customer filter even if no search has run since the
		// field was cleared.
		if (StringUtils.isNullOrEmpty(edtCustomerCode.getText().toString())) {
			customerCode = "";
		}
		// Set before the reply arrives, so onItemSelected3 computes the next page from the request
		// just sent.
		currentPage = page;
		activity.showProgressDialog();
		Bundle b = new Bundle();
		if (!StringUtils.isNullOrEmpty(fromDate)) {
			b.putString("FROM_DATE", fromDate);
		}
		if (!StringUtils.isNullOrEmpty(toDate)) {
			b.putString("TO_DATE", toDate);
		}
		if (!StringUtils.isNullOrEmpty(customerCode)) {
			b.putString("customerCode", customerCode);
		}
		if (!StringUtils.isNullOrEmpty(staffId)) {
			b.putString("staff_id", staffId);
		}
		if (!StringUtils.isNullOrEmpty(statusCode)) {
			b.putString("state", statusCode);
		}
		if (!StringUtils.isNullOrEmpty(problemTypeCode)) {
			b.putString("typeProblem", problemTypeCode);
		}
		b.putInt("page", page);
		b.putInt("GET_TOTAL_PAGE", getTotalPage);
		b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance()
				.getProfile()
				.getUserInfo()
				.staffId));
		b.putString("shopId", GlobalInfo.getInstance()
				.getProfile()
				.getUserInfo().shopId);
		b.putBoolean("check_request_combobox", checkRequestCombobox);
		b.putString("GROUP_ID", GlobalInfo.getInstance()
				.getProfile()
				.getUserInfo().groupId);
		this.executeRequest(b, 231, SupervisorActionHandler.getInstance());
	}
	
	/**
	 * Sends request 232 for one page of customers for the picker, using pendingCustomerCode as the
	 * search text. Asking for the total resets totalPages to -1 so that the reply stores the new
	 * count.
	 */
	private void loadCustomerList(int page, boolean getTotalPage) {
		if (getTotalPage) {
			totalPages = -1;
		}
		loadingPage = true;
		activity.showProgressDialog();
		Bundle b = new Bundle();
		// Spinner position 0 sends an empty staffId and other positions send that entry's value.
		// With three staff the list is [all, A, B, C], so position 2 sends B's value. staffItems
		// must be non-null here; onTouch checks this before calling.
		if (staffItems.size() > 0) {
			if (spinnerStaff.getSelectedItemPosition() != 0)
			{
				b.putString("staffId", staffItems.get(spinnerStaff.getSelectedItemPosition())
						.value);
			}else {
				b.putString("staffId", "");
			}
		} else {
			b.putString("staffId", "");
		}
		b.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance()
				.getProfile()
				.getUserInfo()
				.staffId));
		b.putString("shopId", String.valueOf(GlobalInfo.getInstance()
				.getProfile()
				.getUserInfo().shopId));
		b.putInt("page", page);
		b.putBoolean("GET_TOTAL_PAGE", getTotalPage);
		b.putString("customerCode", pendingCustomerCode);
		// The search text is also kept in customerPage, which is later handed to the popup.
		customerPage.customerCode = pendingCustomerCode;
		b.putString("GROUP_ID", GlobalInfo.getInstance()
				.getProfile()
				.getUserInfo().groupId);
		this.executeRequest(b, 232, SupervisorActionHandler.getInstance());
	}
	
	/**
	 * Builds the adapter only when none exists, which happens on first data and after a reload
	 * drops it; it then sets the total label and restores the saved scroll. Appended pages reuse
	 * the adapter and only notify it.
	 */
	public void refreshList() {
		if (problemAdapter == null) {
			problemAdapter = new FollowProblemAdapter(activity, problemData.items, this);
			listProblems.setAdapter(problemAdapter);
			tvTotalCount.setText("" + problemData.totalCount);
			// A total of 0 from the server falls back to the number of items held.
			if(problemData.totalCount == 0)
			{
				tvTotalCount.setText("" + problemData.items.size());
			}
			if (listState != null) {
				listProblems.onRestoreInstanceState(listState);
			}
		}
		problemAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Builds the three filter lists once from the server's filter data, then on every call
	 * rebuilds the spinner adapters from the entry names and reselects the remembered positions.
	 */
	private void setupFilterData(SupervisorData data) {
				
		if(staffItems == null || statusItems == null || problemTypeItems == null)
		{
			staffItems = new ArrayList<>();
			statusItems = new ArrayList<>();
			problemTypeItems = new ArrayList<>();
			
			
			// One shared "all" entry with an empty value, meaning no filter. Staff gets it only
			// when the server sends more than one staff, problem type only when there is more than
			// one type, and status always gets it. Example: two staff give [all, S1, S2], while
			// one staff gives [S1] alone.
			SelectItem all = new SelectItem();
			all.name = StringUtils.getString(activity,R.string.TEXT_ALL);
			all.value = "";
			if(data.staffList != null && data.staffList.size() > 1)
			{
				staffItems.add(all);
			}
			statusItems.add(all);
			if(data.problemTypes != null && data.problemTypes.size() > 1)
			{
				problemTypeItems.add(all);
			}
			
			if (data.staffList != null) {
				int len = data.staffList.size();
				for (int i = 0; i < len; i++) {
					SelectItem staff = data.staffList.get(i);
					staffItems.add(staff);
				}
			}

			if (data.problemTypes != null) {
				int len = data.problemTypes.size();
				for (int i = 0; i < len; i++) {
					SelectItem problemType = data.problemTypes.get(i);
					problemTypeItems.add(problemType);
				}
			}
			// Status choices are fixed here rather than taken from the server: values "1", "2" and
			// "3" follow the "all" entry.
			SelectItem typeOpen = new SelectItem();
			typeOpen.name = StringUtils.getString(activity,R.string.TEXT_FEEDBACK_TYPE_CREATE);
			typeOpen.value = "1";
			statusItems.add(typeOpen);
			
			SelectItem typeOpenGSNPPDone = new SelectItem();
			typeOpenGSNPPDone.name = StringUtils.getString(activity,R.string.TEXT_FEEDBACK_TYPE_GSNPP_DONE);
			typeOpenGSNPPDone.value = "2";
			statusItems.add(typeOpenGSNPPDone);
			
			SelectItem typeOpenTBHVDone = new SelectItem();
			typeOpenTBHVDone.name = StringUtils.getString(activity,R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE);
			typeOpenTBHVDone.value = "3";
			statusItems.add(typeOpenTBHVDone);
		}
		
		
		int nStaff = staffItems.size();
		int nStatus = statusItems.size();
		int nProblemType = problemTypeItems.size();
		
		String staffArr[] = new String[nStaff];
		String statusArr[] = new String[nStatus];
		String problemTypeArr[] = new String[nProblemType];
		
		for (int i = 0; i < nStaff; i++) {
			staffArr[i] = staffItems.get(i).name;
		}
		
		for (int i = 0; i < nStatus; i++) {
			statusArr[i] = statusItems.get(i).name;
		}
		
		for (int i = 0; i < nProblemType; i++) {
			problemTypeArr[i] = problemTypeItems.get(i).name;
		}		
		
		StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, staffArr);
		spinnerStaff.setAdapter(staffAdapter);
		// onItemSelected ignores a position equal to the stored index, so reselecting it here does
		// not start another load.
		spinnerStaff.setSelection(staffIndex);
		
		StringSpinnerAdapter statusAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, statusArr);
		spinnerStatus.setAdapter(statusAdapter);
		spinnerStatus.setSelection(statusIndex);
		
		StringSpinnerAdapter problemTypeAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, problemTypeArr);
		spinnerProblemType.setAdapter(problemTypeAdapter);
		spinnerProblemType.setSelection(problemTypeIndex);
	}
	
	/**
	 * Reads the filter panel into the filter fields and loads page 1. Its caller, the filter
	 * search button in onClick, sets needReload first so that the reply replaces the list.
	 */
	public void search() {
		ViewUtils.hideKeyboard(activity);
		//validate date textbox
		Pattern p = Pattern.compile(StringUtils.getString(activity, R.string.TEXT_DATE_TIME_PATTERN));
		
		// Each non-empty date must match the resource pattern and parse; it is then stored as
		// yyyy-MM-dd. A failure shows a toast and stops the search, and a bad end date stops only
		// after fromDate has already been updated. An empty field clears that date filter.
		if (!StringUtils.isNullOrEmpty(edtStartDate.getDateText().toString())) {
			String ngay = edtStartDate.getDateText().toString().trim();
			if (!p.matcher(ngay).matches()) {
				activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					fromDate = DateUtils.formatDate(DateUtils.parseDate(ngay, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
					activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			fromDate = "";
		}
		
		if (!StringUtils.isNullOrEmpty(edtEndDate.getDateText().toString())) {
			String ngay = edtEndDate.getDateText().toString().trim();
			if (!p.matcher(ngay).matches()) {
				activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					toDate = DateUtils.formatDate(DateUtils.parseDate(ngay, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
					activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			toDate = "";
		}
				
		// The field's text is written by the picker (onItemClick case 2), which also sets
		// selectedCustomer. The code is preferred over the name, and both are lowercased; picking
		// code "C01" sends "c01".
		if (!StringUtils.isNullOrEmpty(edtCustomerCode.getText().toString())) {
			if (!StringUtils.isNullOrEmpty(selectedCustomer.customerCode)) {
				customerCode = selectedCustomer.customerCode.toLowerCase();
			} else {
				customerCode = selectedCustomer.customerName.toLowerCase();
			}
		} else {
			customerCode = "";
		}
		
		// These lists are null until the first 231 reply with filter data and again after
		// resetFilters; in that state all three filters are cleared.
		if (staffItems != null && statusItems != null && problemTypeItems != null) {
			if (staffItems.size() > 0) {
				int index = spinnerStaff.getSelectedItemPosition();
				// A spinner with no selection reports -1, which is read as the first entry.
				// statusItems always holds four entries once built, so it needs no size check.
				if (index < 0) {
					index = 0;
				}
				staffId = staffItems.get(index).value;
			} else {
				staffId = "";
			}
			
			int index = spinnerStatus.getSelectedItemPosition();
			if (index < 0) {
				index = 0;
			}
			statusCode = statusItems.get(index).value;
			
			if (problemTypeItems.size() > 0) {
				index = spinnerProblemType.getSelectedItemPosition();
				if (index < 0) {
					index = 0;
				}
				problemTypeCode = problemTypeItems.get(index).value;
			} else {
				problemTypeCode = "";
			}
		} else {
			staffId = "";
			statusCode = "";
			problemTypeCode = "";
		}
		
		// When both dates are set and compareDate returns 1, an alert is shown and nothing is
		// loaded.
		if (!StringUtils.isNullOrEmpty(fromDate) && !StringUtils.isNullOrEmpty(toDate) && DateUtils.compareDate(fromDate, toDate) == 1) {
			ViewUtils.showAlertDialog(this, activity, StringUtils.getString(activity, R.string.TEXT_DATE_TIME_INVALID_2), StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE), 0, null, false);
		} else {
			loadProblems(1, 1, false);
		}		
	}

	/**
	 * Replies are matched by the action code of the request that produced them.
	 */
	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
		case 232:
			CustomerPage result = (CustomerPage) msg.getData();
			// Only a reply to a request that reset totalPages, that is one that asked for the
			// total, records result.total.
			if (totalPages == -1) {
				totalPages = result.total;
			}
			// customerPage keeps just this reply's customers before they are passed to the popup.
			// The dialog is shown on the first reply, because showCustomerPicker only builds it.
			if (customerPage.customers == null) {
				customerPage.customers = result.customers;
			}else {
				customerPage.customers.clear();
				customerPage.customers.addAll(result.customers);
			}
			if (customerPage.customers != null && customerPopup != null) {
				customerPopup.appendCustomers(customerPage);
				customerPopup.updateResultVisibility(customerPopup.adapter.getCount());
			}
			if(!customerDialog.isShowing())
			{
				customerDialog.show();
			}
			activity.closeProgressDialog();
			loadingPage = false;
			break;
		case 231:
			NoteListDto noteDisplay = (NoteListDto) msg.getData();
			// The first reply becomes problemData. Later replies append their items, unless
			// needReload is set, in which case the old items and adapter are dropped and the new
			// total is taken; the total only changes on a reload.
			if (problemData == null) {
				problemData = noteDisplay;
			} else {
				if (needReload) {
					problemData.items.clear();
					problemAdapter = null;
					problemData.totalCount = noteDisplay.totalCount;
				}
				problemData.items.addAll(noteDisplay.items);
				problemData.filterData = noteDisplay.filterData;
			}
			// filterData arrives with each reply, but setupFilterData builds the lists only once
			// and otherwise just rebinds the spinners.
			if (problemData.filterData != null) {
				setupFilterData(problemData.filterData);
			}
			if (problemData.items != null) {
				refreshList();
				if (problemData.items.size() > 0) {
					layoutNoResult.setVisibility(View.GONE);
					listProblems.setVisibility(View.VISIBLE);
				}else{
					layoutNoResult.setVisibility(View.VISIBLE);
					listProblems.setVisibility(View.GONE);
					scrollTopLayout.setVisibility(View.GONE);
				}				
			}
			// Both flags clear here, so a later scroll can page again and later replies append.
			loadingPage = false;
			needReload = false;
			updateListVisibility(listProblems, problemData.items.size());
			if(problemData.items.size()==0){
				if(AppConfig.isMockEnabled()) {
					layoutHeader.setVisibility(View.GONE);
				}
			}else{
				if(AppConfig.isMockEnabled()) {
					layoutHeader.setVisibility(View.VISIBLE);
				}
			}
			activity.closeProgressDialog();
			break;
		// After an update succeeds, the open problem's detail is requested again and a success
		// dialog is shown.
		case 102:
			activity.closeProgressDialog();
			requestProblemDetail(selectedProblem);
			activity.showDialog(R.string.TEXT_CONFIRM_PROCESS_SUCESS);
			break;
		// Detail reply: shows the detail dialog and, when an update preceded it, reloads page 1 of
		// the list as a fresh query.
		case 209:
			activity.closeProgressDialog();
			ProblemDetailResponse problemDetailResponse = (ProblemDetailResponse)msg.getData();
			showProblemDetail(selectedProblem, problemDetailResponse);
			if (refreshAfterUpdate) {
				refreshAfterUpdate = false;
				needReload = true;
				loadProblems(1, 1, false);
			}
			break;
		// After a detail item is deleted, the open problem's detail is fetched again.
		case 214:
			activity.closeProgressDialog();
			requestProblemDetail(selectedProblem);
			break;
		default:
			super.onDataEvent(msg);
			break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage msg) {
		super.onErrorEvent(msg);
	}


	/**
	 * Paging callback: while fewer items are held than totalCount and no load is running, it loads
	 * the next page without asking for a total. Example: with totalCount 45, 20 items and
	 * currentPage 1 it sends page 2, and it stops once 45 items are held.
	 */
	@Override
	public void onItemSelected3(View view, Object data) {
		if (problemData != null && problemData.items.size() < problemData.totalCount
				&& !loadingPage) {
			loadingPage = true;
			loadProblems(currentPage + 1, 0, false);	
		}
	}

	@Override
	public void onItemSelected2(int action, View view, Object data) {
		switch (action) {
		case 97:
			this.selectedProblem = (FeedbackDto)data;
			Bundle bundle = new Bundle();
			bundle.putSerializable("INTENT_NOTE_DETAIL_OBJECT", selectedProblem);
			executeAfterRequest(bundle, 247, ActionRouter.getInstance());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends request 209 for one problem's detail by its id; the progress dialog is shown only if
	 * it is not already showing.
	 */
	public void requestProblemDetail(FeedbackDto dto)
	{
		if(!activity.isProgressShowing())
		{
			activity.showProgressDialog();
		}
		Bundle b = new Bundle();
		b.putString("intentId", ""+dto.id);
		this.executeRequest(b, 209, SaleActionHandler.getInstance());
	}
	
	@Override
    public void onPause(){
		// Saved here so that refreshList can restore the scroll when the view is rebuilt.
		listState = listProblems.onSaveInstanceState();
		super.onPause();
	}

	/**
	 * Each spinner reacts only when its position differs from the stored index. A change updates
	 * the index, forces a reload and sends page 1 with check_request_combobox true.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == spinnerStaff && staffIndex != position) {
			staffIndex = position;
			needReload = true;
			// A staff entry of type 2 disables the customer field and applies its value to staffId
			// at once. For other entries, staffId keeps its earlier value until search() reads the
			// spinner.
			if(staffItems != null && !staffItems.isEmpty() && staffItems.get(staffIndex).type == 2)
			{
				edtCustomerCode.setEnabled(false);
				edtCustomerCode.setBackgroundResource(R.drawable.bg_white_rounded_disable);
				staffId = staffItems.get(staffIndex).value;
			}else {
				edtCustomerCode.setEnabled(true);
				edtCustomerCode.setBackgroundResource(R.drawable.bg_white_rounded);
			}
			loadProblems(1, 1, true);
		} else if (parent == spinnerStatus && statusIndex != position) {
			// Status and problem type apply their values to the filter fields straight away.
			statusIndex = position;
			statusCode = statusItems.get(statusIndex).value;
			needReload = true;
			loadProblems(1, 1, true);
		} else if (parent == spinnerProblemType && problemTypeIndex != position) {
			problemTypeIndex = position;
			problemTypeCode = problemTypeItems.get(problemTypeIndex).value;
			needReload = true;
			loadProblems(1, 1, true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	
	/**
	 * customerPageIndex is the picker's page counter, kept apart from the problem list's
	 * currentPage.
	 */
	private void showCustomerPicker()
	{
		// Builds a new dialog and popup on each call but does not show them; the 232 reply handler
		// shows the dialog once the first page arrives. adapter.total takes totalPages as it
		// stands at this moment.
		customerDialog = new AbstractAlertDialog(activity,
				FollowProblemFragment.this, DateUtils.getString(R.string.TEXT_SELECT_CUSTOMER), -1,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		customerPageIndex = 1;
		customerPopup = new CustomerSearchPopup(activity, FollowProblemFragment.this, 1, 2, selectedCustomer);
		customerPopup.pager = this;
		customerPopup.adapter.total = totalPages;
		customerPopup.closeIcon.setOnClickListener(this);
		customerDialog.setMainView(customerPopup.view);
		customerPopup.clearCustomers();
		customerPopup.searchInput.setText("");
		ViewUtils.setupDialogWindow(customerDialog.getWindow());
	}
	
	/**
	 * Creates the detail dialog and view once and reuses them; each call binds the given problem
	 * and detail and shows the dialog.
	 */
	private void showProblemDetail(FeedbackDto dto, ProblemDetailResponse detail)
	{
		if(detailDialog == null)
		{
			detailView = new FollowProblemDetailView(activity, FollowProblemFragment.this);
			detailView.setPosition(DETAIL_MODE);
			detailDialog = new AbstractAlertDialog(activity,
					FollowProblemFragment.this, DateUtils.getString(R.string.TEXT_INFO_DETAIL_PROBLEM), -1,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			detailDialog.setMainView(detailView.contentView);
			detailDialog.setCloseButtonVisible(true);
			detailDialog.setCloseTextVisible(false);
		}
		detailView.bindFollowProblem(dto, detail);
		detailDialog.show();
	}
	
	/**
	 * Asks the user to confirm the problem is done. The dialog carries ACTION_AGREE and
	 * ACTION_DENY, which onItemClick handles with the same data.
	 */
	public void confirmUpdate(Object data)
	{
		ViewUtils.showConfirmDialog(FollowProblemFragment.this, activity, StringUtils.getString(activity, R.string.TEXT_CONFIRM_UPDATE_PROBLEM_DONE), StringUtils.getString(activity, R.string.TEXT_AGREE), ACTION_AGREE, StringUtils.getString(activity, R.string.TEXT_DENY), ACTION_DENY, data, false, false);
	}
	

	/**
	 * A date field opens its picker whenever its own touch handling does not consume the event.
	 * The customer field opens the picker only after the staff list has loaded, and a blank field
	 * first forgets the previous customer. Returning true consumes every touch on the three
	 * fields.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == edtStartDate && !edtStartDate.onTouchEvent(event)) {
			activity.currentDatePicker = edtStartDate;
			activity.showDatePickerDialog(0,edtStartDate.getDateText().toString(), true);
		}

		if (v == edtEndDate && !edtEndDate.onTouchEvent(event)) {
			activity.currentDatePicker = edtEndDate;
			activity.showDatePickerDialog(0, edtEndDate.getDateText().toString(), true);
		}
		if (v == edtCustomerCode && !edtCustomerCode.onTouchEvent(event)
				&& staffItems != null && staffItems.size() > 0) {
			if (StringUtils.isNullOrEmpty(edtCustomerCode.getText().toString().trim())) {
				selectedCustomer = null;
			}
			// The picker is built before loadCustomerList runs, and the search text and page
			// counter start over, so page 1 is requested with empty search text and a fresh total.
			showCustomerPicker();
			pendingCustomerCode = "";
			customerPageIndex = 1;
			loadCustomerList(1, true);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Adding a note needs the staff list, which exists only after a problem list reply that
		// carried filter data.
		if (v == btnAddNote) {
			if (staffItems == null || staffItems.size() <= 0) {
				activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_ERROR_CREATE_PROBLEM));
			} else {
				openAddNote();
			}
		} else if (customerPopup != null && (v == customerPopup.closeIcon)) {
			if (customerDialog != null && customerDialog.isShowing()) {
				customerDialog.dismiss();
			}
		}

		if(v == btnCloseFilter) {
			searchPanel.setVisibility(View.GONE);
		}

		// needReload is set before search() so that its page-1 reply replaces the list.
		if(v == btnSearchFilter) {
			needReload = true;
			search();
		}
	}

	/**
	 * Clears the customer field and then routes action 230 through executeAfterRequest.
	 */
	public void openAddNote() {
		edtCustomerCode.setText("");
		executeAfterRequest(new Bundle(), 230, SupervisorActionHandler.getInstance());
	}
	
	/**
	 * Sends the changed problem with request 102; the 102 reply then refetches its detail.
	 */
	public void updateProblem(FeedbackDto dto, boolean isImportant) {
		activity.showProgressDialog(getString(R.string.loading), false);
		Bundle b = new Bundle();
		b.putSerializable("FEEDBACK_DTO", dto);
		this.executeRequest(b, 102, ActionRouter.getInstance());
	}

	@Override
	public void onItemClick(int action, View v, Object data) {
		switch (action) {
		// Search inside the picker: the total is reset, the popup's list is reset, and page 1 is
		// requested for the typed code.
		case 1:
			totalPages = -1;
			Bundle b = (Bundle)data;
			pendingCustomerCode = b.getString("customerCode");
			customerPopup.resetCustomers();
			customerPageIndex = 1;
			loadCustomerList(1, true);
			break;
		case 2:
			// A picked customer is shown as "code - name", or whichever part is present; code
			// "C01" with name "Shop A" shows "C01 - Shop A". The filter itself applies on the next
			// search().
			selectedCustomer = (CustomerDto)data;
			if (!StringUtils.isNullOrEmpty(selectedCustomer.customerCode) && !StringUtils.isNullOrEmpty(selectedCustomer.customerName)) {
				edtCustomerCode.setText(selectedCustomer.customerCode + " - " + selectedCustomer.customerName);
			} else if (!StringUtils.isNullOrEmpty(selectedCustomer.customerCode)) {
				edtCustomerCode.setText(selectedCustomer.customerCode);
			} else if (!StringUtils.isNullOrEmpty(selectedCustomer.customerName)) {
				edtCustomerCode.setText(selectedCustomer.customerName);
			} else {
				edtCustomerCode.setText("");
			}
			customerDialog.dismiss();
			break;

		// Confirmed: marks the problem status 3, counts one more update, stamps the current staff
		// code, time and shop, clears the remark and sends it. refreshAfterUpdate makes the detail
		// reply that follows reload the list.
		case ACTION_AGREE:
			FeedbackDto fdto = (FeedbackDto) data;
			fdto.status = 3;
			fdto.updateCount++;
			fdto.updateUser = String.valueOf(GlobalInfo.getInstance()
					.getProfile()
					.getUserInfo()
					.staffCode);
			fdto.updateDate = DateUtils.getCurrentDateTime();
			fdto.remark = null;
			fdto.shopId = Long.valueOf(GlobalInfo.getInstance()
					.getProfile()
					.getUserInfo().shopId);
			refreshAfterUpdate = true;
			updateProblem(fdto, false);
			break;
		// Reloads the page last requested as a fresh query, so afterward the list holds only that
		// page's items.
		case ACTION_DENY:
			needReload = true;
			loadProblems(currentPage, 0, false);
			break;
		case ACTION_EDIT:
			FeedbackDto fdtoStatus = (FeedbackDto) data;
			refreshAfterUpdate = true;
			updateProblem(fdtoStatus, true);
			break;
		// Deleting one detail item goes through loadFeedbackDetail (request 214).
		case ACTION_DELETE:
			FeedbackDetailDto detail = (FeedbackDetailDto) data;
			loadFeedbackDetail(detail);
			break;
		// Same reload as ACTION_DENY: the current page replaces the list's items.
		case ACTION_REFRESH:
			needReload = true;
			loadProblems(currentPage, 0, false);
			break;
		// For an image link, a cached file named toFileName(link) + ".jpg" in the image folder is
		// opened; otherwise the image is downloaded when the network is up, and if it is not, a
		// toast is shown.
		case 8:
			String imgUrlLink = data.toString();
			if (ViewUtils.fileExists(
					new File(AppPaths.IMAGE_DIR),
					StringUtils.toFileName(imgUrlLink)
							+ ".jpg")) {
				ViewUtils.openMedia(
						activity,
						AppPaths.IMAGE_DIR
								+ File.separator
								+ StringUtils
										.toFileName(imgUrlLink)
								+ ".jpg", 0);
			} else if (ViewUtils
					.isNetworkAvailable()) {
				BaseFragment.DownloadTask task = new DownloadTask();
				task.execute(imgUrlLink);
			} else {
				activity.showToastMessage((CharSequence)StringUtils
						.getString(activity,
								R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));

			}
			break;
		// Behaves the same as tapping the filter panel's search button, including setting
		// needReload.
		case 133: {
			onClick(btnSearchFilter);
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends request 214 with the detail item; the reply refetches the open problem's detail.
	 */
	private void loadFeedbackDetail(FeedbackDetailDto detail) {
		activity.showProgressDialog(getString(R.string.loading), false);
		Bundle b = new Bundle();
		b.putSerializable("FEEDBACK_DETAIL_DTO", detail);
		this.executeRequest(b, 214, ActionRouter.getInstance());
	}
	/**
	 * Restores every filter to its first entry and sets the start-date field from
	 * DateUtils.getDateWithMonthOffset(-2). The end-date field becomes today's date after its first clear. A
	 * failed date format is logged and leaves that field as it was.
	 */
	private void resetFilters() {
		statusIndex = 0;
		problemTypeIndex = 0;
		staffIndex = 0;
		staffId = "";
		statusCode = "";
		problemTypeCode = "";
		// The date and customer filter values are cleared even though the start and end fields
		// receive dates, so a load right after this ignores dates until the next search().
		fromDate = "";
		customerCode = "";
		toDate = "";
		edtCustomerCode.setText("");
		edtEndDate.setDateText("");
		try {
			edtStartDate.setDateText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2), DateUtils.getDisplayDateFormat().toPattern()));
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}
		try {
			edtEndDate.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern()));
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}
		spinnerStaff.setSelection(0);
		spinnerStatus.setSelection(0);
		// Nulling the lists makes the next setupFilterData rebuild them from fresh filter data at
		// position 0.
		staffItems = null;
		statusItems = null;
		problemTypeItems = null;
	}
	
	@Override
	protected void receiveBroadcast(int action, Bundle data) {
		// Action 9 resets all filters and reloads page 1, but only while the fragment is visible;
		// action 135 toggles the search panel.
		switch (action) {
		case 9:
			if (isVisible()) {
				resetFilters();
				if (problemData != null) {
					problemData.items.clear();
				}
				needReload = true;
				loadProblems(1, 1, true);
			}
			break;

		case 135: {
			if (searchPanel != null) {
				if (searchPanel.getVisibility() == View.GONE) {
					searchPanel.setVisibility(View.VISIBLE);
				} else {
					searchPanel.setVisibility(View.GONE);
				}
			}
		}
			break;
			default:
			super.receiveBroadcast(action, data);
			break;
		}
	}

	/**
	 * Compares the total from the last customer reply against the rows the popup adapter holds.
	 * While a page request is out, totalPages is -1, so this returns false.
	 */
	@Override
	public boolean hasMorePages() {
		return totalPages > customerPopup.adapter.getCount();
	}

	@Override
	public boolean isLoading() {
		return loadingPage;
	}

	/**
	 * Pre-increment means the first call after opening requests page 2; each call also asks for
	 * the total again.
	 */
	@Override
	public void loadNextPage() {
		loadCustomerList(++customerPageIndex, true);
	}

	/**
	 * Page size reported to the popup; the customer requests built here carry no size.
	 */
	@Override
	public int getPageSize() {
		return 20;
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}
}
