/*
 * Shows a supervisor a paged list of customer visits with photos, filtered by customer name,
 * staff, a weekday route label and a date range that defaults to the last two months. Each search
 * or refresh calls loadPage, which sends action 142 through SupervisorActionHandler. The reply
 * arrives in onDataEvent, which stores the page in searchResult and appends it to the inner
 * ImageListAdapter. The adapter asks for the next page when its last row is drawn and more items
 * remain, so scrolling drives paging. The filter widgets and the query fields copied from them are
 * kept apart: onClick copies and validates them, and parseDateRange turns the shown dates into
 * yyyy-MM-dd strings for the request.
 */
package com.jalrolix.function.imagelist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.config.AppConfig;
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

public class SupervisorImageListFragment extends BaseFragment implements OnClickListener, OnTouchListener, OnItemSelectedListener, PageSelectListener, ItemClickListener {
	private static final int PAGE_SIZE = 15;
	private static final int VIEW_MODE_LIST = 1;
	private static final int VIEW_MODE_GRID = 2;
	private static final int DEFAULT_SPAN_COUNT = 17;
	public static final String TAG = SupervisorImageListFragment.class.getName();
	private DMSEditTextClearable customerNameInput;
	private Button searchButton;
	private Spinner staffSpinner;
	private Spinner lineSpinner;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DMSEditTextDatePicker fromDatePicker;
	private DMSEditTextDatePicker toDatePicker;
	/**
	 * Position in the weekday label array, used both for the line spinner and for VISIT_PLAN. The
	 * last position is the default. onItemSelected compares against this value, so a programmatic
	 * selection of the same position does not start a search.
	 */
	private int lineIndex;
	/**
	 * Position selected in the staff spinner; when searching, staffId is looked up from the staff
	 * list at this position.
	 */
	private int staffIndex;
	/**
	 * Dates as shown in the pickers, in display format; fromDateQuery and toDateQuery hold the
	 * same dates as yyyy-MM-dd for the request.
	 */
	private String fromDateText;
	private String toDateText;

    /** Whether search is triggered by the user. */
	private boolean isSearching;
	private String displayProgramId;
	/**
	 * Staff id sent with each request; 0 means no staff filter, and it only changes when a search
	 * reads a non-empty staff list.
	 */
	private int staffId;
	/**
	 * Value last passed as GET_TOTAL_PAGE. onDataEvent and refreshList take the total item count
	 * from a reply only while this is positive, so next-page requests sent with 0 leave the known
	 * total untouched.
	 */
	private int totalPage;
	private Button reInputButton;
	private boolean fromCustomerFlag;
	private TextView totalCountText;
	private DMSButtonWhite closeButton;
	private DMSButtonWhite searchButtonWhite;
	private LinearLayout searchPanel;
	public ImageListDto searchResult;
	StringSpinnerAdapter lineAdapter;
	StringSpinnerAdapter filterAdapter;
	StringSpinnerAdapter staffAdapter;
	public ListView imageListView;
	ImageListAdapter imageAdapter;
	View rootView;
	LinearLayout noResultLayout;
	TextView noResultText;
	TextView visitPlanText;
	boolean fromItemClick = false;
	/**
	 * 1-based number of the last requested page; onItemSelected3 advances it and every reset sets
	 * it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * Total matching items as last received. It is -1 before any total arrives, which keeps
	 * onItemSelected3 from paging (20 <= -1 is false).
	 */
	private int totalCount = -1;
    /**
     * Indicates whether this is the first page of search. True if it is the 1st
     * loading after fragment is entered.
     */
	private boolean firstLoad = true;
	/**
	 * Built once by buildFilterItems; resetFilters sets it to null so it is built again.
	 */
	private ArrayList<SelectItem> filterItems = null;
	/**
	 * Filter values captured when a search runs and sent by loadPage; they can differ from the
	 * widgets until the next search.
	 */
	private String customerNameQuery = "";
	private String fromDateQuery = "";
	private String toDateQuery = "";

	/**
	 * Initiate instance of {@link SupervisorImageListFragment} with given bundle
	 * object.
	 */
	public static SupervisorImageListFragment newInstance(Bundle args) {
		SupervisorImageListFragment f = new SupervisorImageListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.im_layout_supervisor_image_list, container, false);
		rootView = layout;
		// The inflated layout is kept as rootView for later lookups, and child views are looked up
		// in the view returned by the base class.
		View view = super.onCreateView(inflater, layout, savedInstanceState);
		setTitle(getString(R.string.TITLE_VIEW_IMAGE_LIST));
		customerNameInput = (DMSEditTextClearable) view.findViewById(R.id.edCusName);
		// The customer name input is limited to 250 characters.
		ViewUtils.setMaxLength(customerNameInput, 250);
		staffSpinner = (Spinner) view.findViewById(R.id.spStaff);
		lineSpinner = (Spinner) view.findViewById(R.id.spLine);
		totalCountText = (TextView) view.findViewById(R.id.tv_customer_not_sale);
		searchButtonWhite = (DMSButtonWhite) view.findViewById(R.id.ll_search);
		closeButton = (DMSButtonWhite) view.findViewById(R.id.ll_close);
		searchPanel = (LinearLayout) view.findViewById(R.id.viewSearch);
		searchButtonWhite.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		staffSpinner.setOnItemSelectedListener(this);
		lineSpinner.setOnItemSelectedListener(this);
		// The line spinner is shown only when the global routing flag equals 1; the visit plan
		// column in initHeader follows the same flag.
		if (GlobalInfo.getInstance().getIsRouting() == 1) {
			lineSpinner.setVisibility(View.VISIBLE);
		} else {
			lineSpinner.setVisibility(View.GONE);
		}
		searchButton = (Button) view.findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);
		reInputButton = (Button) view.findViewById(R.id.btReInput);
		reInputButton.setOnClickListener(this);
		customerNameInput = (DMSEditTextClearable) view.findViewById(R.id.edCusName);

		fromDatePicker = (DMSEditTextDatePicker) view.findViewById(R.id.edFromDate);
		toDatePicker = (DMSEditTextDatePicker) view.findViewById(R.id.edToDate);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_list_image);
		// The refresh indicator travels from offset 0 to 200 pixels.
		swipeRefreshLayout.setProgressViewOffset(false, 0, 200);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload waits 1.5 seconds before clearing the list and requesting page 1
				// again, so paging restarts from the first page.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Clearing the adapter first means the reply's rows are appended to an
						// empty list rather than after earlier pages.
						imageAdapter.clear();
						currentPage = 1;
						loadPage(1, 1);
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1500);

			}
		});

		// A touch (handled in onTouch) and the picker's click callback both open the same dialog;
		// activity.currentDatePicker records which field the dialog is for.
		fromDatePicker.setOnTouchListener(this);
		fromDatePicker.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_START);
		fromDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
			@Override
			public void setClickListener(View.OnClickListener onClickListener) {

			}

			@Override
			public void onDatePickerClick(View v) {
				ViewUtils.hideKeyboard(getActivity(), fromDatePicker);
				activity.currentDatePicker = fromDatePicker;
				activity.showDatePickerDialog(0, fromDatePicker.getDateText().toString(), true);
			}
		});
		toDatePicker.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_STOP);

		toDatePicker.setOnTouchListener(this);
		toDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
			@Override
			public void setClickListener(View.OnClickListener onClickListener) {

			}

			@Override
			public void onDatePickerClick(View v) {
				ViewUtils.hideKeyboard(getActivity(), fromDatePicker);
				activity.currentDatePicker = toDatePicker;
				activity.showDatePickerDialog(0, toDatePicker.getDateText().toString(), true);
			}
		});

		// Defaults: the from date is two months back and the to date is today with the time
		// normalized, both in the display pattern; onResume and clearInputs set the same values.
		fromDatePicker.setDateText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
				DateUtils.getDisplayDateFormat().toPattern()));
		toDatePicker.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
				DateUtils.getDisplayDateFormat().toPattern()));

		imageListView = (ListView) view.findViewById(R.id.lvCustomer);
		setListView(imageListView);
		noResultLayout = (LinearLayout) view.findViewById(R.id.llNoResult);

		initHeader(view, inflater);

		// A result kept from an earlier view of this instance lets the spinners reuse their
		// adapters. If an adapter exists, the list is emptied and page 1 is fetched again.
		if (searchResult != null && currentPage > 0) {
			lineSpinner.setAdapter(lineAdapter);
			staffSpinner.setAdapter(staffAdapter);
			if (imageAdapter == null) {
				refreshList();
			} else {
				imageAdapter.clear();
				loadPage(1, 1);
			}
		} else {
			// First entry: reset every filter, fill the line spinner with weekday labels and
			// select the last one, convert the default dates, then request page 1. Because
			// lineIndex is set before setSelection, onItemSelected sees no change and no second
			// search starts.
			resetFilters();
			lineAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item,
				DisplayConstants.getWeekdayLabels());
			lineSpinner.setAdapter(lineAdapter);
			lineIndex = DisplayConstants.getWeekdayLabels().length - 1;
			lineSpinner.setSelection(lineIndex);
			parseDateRange();
			loadPage(1, 1);

		}

		// The adapter is created once per fragment instance and kept in the field, so a recreated
		// view reuses it; it starts empty and refreshList fills it.
		if (imageAdapter == null) {
			imageAdapter = new ImageListAdapter(activity, 0,
					new ArrayList<CustomerVisit>(), this);
		}

		imageListView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();
		setTitle(R.string.TITLE_VIEW_IMAGE_LIST);

        // Toggles the search panel.
        final View btnHideSearch = view.findViewById(R.id.imgDragger);
        if (btnHideSearch != null) {
            btnHideSearch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Broadcast action 135 is handled in receiveBroadcast, which toggles the
                    // search panel.
                    broadcastAction(135,
                            new Bundle());
                }
            });
        }

		// Hooks the name field's search action to this fragment; onItemClick maps action 133 to a
		// press of the search button.
		DateUtils.setSearchActionListener(customerNameInput, this);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume sets both pickers back to the defaults, replacing dates chosen before the
		// pause. The query fields keep their last parsed values until parseDateRange runs again.
		fromDatePicker.setDateText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
				DateUtils.getDisplayDateFormat().toPattern()));
		toDatePicker.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()),
				DateUtils.getDisplayDateFormat().toPattern()));
	}
	/**
	 * Render view header of fragment.
	 *
	 * @param view
	 * @param inflater
	 */
	private void initHeader(View view, LayoutInflater inflater) {
		// The header row is inflated only when AppConfig.isMockEnabled() is true and the layout
		// contains llHeader; otherwise visitPlanText stays null.
		if (AppConfig.isMockEnabled()) {
			LinearLayout llHeader = (LinearLayout) view
					.findViewById(R.id.llHeader);
			if (llHeader != null) {
				View v = inflater.inflate(
						R.layout.im_layout_supervisor_image_list_header,
						llHeader);
				visitPlanText = (TextView) v.findViewById(R.id.tvVisitPlan);
				if (GlobalInfo.getInstance().getIsRouting() == 1) {
					visitPlanText.setVisibility(View.VISIBLE);
				} else {
					visitPlanText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Load the image list for given page.
	 *
	 * @param page
	 *            the page to be loaded.
	 * @param totalPage
	 */
	private void loadPage(int page, int totalPage) {
		// Every call shows a progress dialog, which onDataEvent or onErrorEvent closes.
		activity.showProgressDialog();
		ViewUtils.hideKeyboard(activity, customerNameInput);
		Bundle data = new Bundle();
		// Stored so the reply handler knows whether this request asked for the total. Callers pass
		// 1 for a fresh first page and 0 for next pages.
		this.totalPage = totalPage;
		data.putInt("page", page);
		data.putInt("GET_TOTAL_PAGE", totalPage);
		// The name is sent only when non-empty, and then trimmed and normalized by
		// StringUtils.normalizeSearchText.
		if (!StringUtils.isNullOrEmpty(customerNameQuery)) {
			data.putString("CUSTOMER_NAME",
					StringUtils.normalizeSearchText(customerNameQuery.trim()));
		}
		// VISIT_PLAN is derived from the weekday label at lineIndex, so lineIndex must lie within
		// the label array.
		data.putString("VISIT_PLAN",
				DateUtils.getVisitPlan(DisplayConstants.getWeekdayLabels()[lineIndex]));
		data.putString("displayProgramId", displayProgramId);
		data.putInt("staffId", staffId);
		data.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance()
				.getProfile().getUserInfo().userId));
		// Dates go out in the yyyy-MM-dd form last produced by parseDateRange, or empty when the
		// field was empty.
		data.putString("FROM_DATE", fromDateQuery);
		data.putString("TO_DATE", toDateQuery);
		data.putBoolean("isSearch", isSearching);
		data.putString("shopId", String.valueOf(GlobalInfo.getInstance()
				.getProfile().getUserInfo().shopId));
		// The reply arrives in onDataEvent under action 142.
		executeRequest(data, 142, SupervisorActionHandler.getInstance());
	}

	/**
	 * Checks each picker text against the pattern from TEXT_DATE_TIME_PATTERN, then converts it to
	 * yyyy-MM-dd. An empty field clears both its text and query field. On a bad from date it shows
	 * a toast and returns at once: the to date is not read, both query fields keep their old
	 * values, and fromDateText already holds the bad text. A bad to date also gets a toast and
	 * leaves toDateQuery unchanged.
	 */
	public void parseDateRange() {
		Pattern p = Pattern.compile( StringUtils.getString(activity,
				R.string.TEXT_DATE_TIME_PATTERN) );
		if ( !StringUtils.isNullOrEmpty( fromDatePicker.getDateText().toString() ) ) {
			fromDateText = fromDatePicker.getDateText().toString().trim();
			if ( p.matcher( fromDateText ).matches() ) {
				try {
					fromDateQuery = DateUtils.formatDate(DateUtils.parseDate(
							fromDateText, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
					activity
							.showToastMessage((CharSequence) StringUtils
									.getString(
											activity,
											R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				activity
						.showToastMessage((CharSequence) StringUtils
								.getString(activity,
										R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			}
		} else {
			fromDateText = "";
			fromDateQuery = "";
		}
		if ( !StringUtils.isNullOrEmpty( toDatePicker.getDateText().toString() ) ) {
			toDateText = toDatePicker.getDateText().toString().trim();
			if ( p.matcher( toDateText ).matches() ) {
				try {
					toDateQuery = DateUtils.formatDate(DateUtils.parseDate(
							toDateText, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
					activity
							.showToastMessage((CharSequence) StringUtils
									.getString(
											activity,
											R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				}
			} else {
				activity
						.showToastMessage((CharSequence) StringUtils
								.getString(activity,
										R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
			}
		} else {
			toDateText = "";
			toDateQuery = "";
		}
	}

	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
			case 142: {
				// Only the latest page is kept in searchResult.items. An earlier result's items
				// are replaced, not extended, because the adapter itself accumulates pages. The
				// staff list is replaced only on the first load after entry or after broadcast 9.
				ImageListDto imageListDto = (ImageListDto) msg.getData();
                if (searchResult != null) {
                    searchResult.items.clear();
                    searchResult.items.addAll(imageListDto.items);
                    if (firstLoad) {
                        searchResult.staffInfo.staffList.clear();
                        searchResult.staffInfo.staffList.addAll(imageListDto.staffInfo.staffList);
                    }
                } else {
                    searchResult = imageListDto;
                }

				// Totals are copied only when the request asked for them (totalPage > 0).
				if (searchResult != null && totalPage > 0) {
					imageAdapter.totalItems = imageListDto.totalItem;
					searchResult.totalItem = imageListDto.totalItem;
				}
				// The first reply builds the staff spinner; firstLoad is set true again only by
				// broadcast 9.
				if (firstLoad) {
					firstLoad = false;
					currentPage = 1;
					buildStaffSpinner();
				}
                // refreshList appends the new page to the adapter. Visibility follows the size of
                // this page's items, so an empty page shows the no-result layout.
                if (this.searchResult != null && this.searchResult.items != null) {
					refreshList();
					if (searchResult.items.size() > 0) {
						noResultLayout.setVisibility(View.GONE);
						imageListView.setVisibility(View.VISIBLE);
					} else {
						noResultLayout.setVisibility(View.VISIBLE);
						imageListView.setVisibility(View.GONE);
					}
                } else {
					noResultLayout.setVisibility(View.VISIBLE);
					imageListView.setVisibility(View.GONE);
                }
				if ( searchResult != null && searchResult.items != null) {
					updateListVisibility(imageListView, searchResult.items.size());
				}
				// The total label is overwritten only for a positive total; a reply with 0 leaves
				// the text that refreshList set.
				if ( imageListDto != null && imageListDto.totalItem > 0 ) {
					totalCountText.setText(""+imageListDto.totalItem);
				}
				activity.closeProgressDialog();
				break;
			}
			default:
				super.onDataEvent(msg);
				break;
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Empties the customer name field before the base class restores the view state.
		customerNameInput.setText("");
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Builds the album filter entries once: an All entry with an empty value first, then one entry
	 * per AlbumDetail with its id as the value. For example, details with ids 7 and 9 give the
	 * values "", "7" and "9". Later calls do nothing until resetFilters sets filterItems to null.
	 */
	private void buildFilterItems(List<AlbumDetail> details) {
		if (filterItems == null) {
			filterItems = new ArrayList<SelectItem>();
			// create item "All"
			SelectItem allItem = new SelectItem();
			allItem.name = DateUtils.getString(R.string.ALL);
			allItem.value = "";
			filterItems.add(allItem);
			if (details != null) {
				for (int i = 0, size = details.size(); i < size; i++) {
					AlbumDetail albumDetail = details.get(i);
					SelectItem item = new SelectItem();
					item.name = albumDetail.name;
					item.value = String.valueOf(albumDetail.id);
					filterItems.add(item);
				}
			}
			String[] filterName = new String[filterItems.size()];

			for (int i = 0; i < filterItems.size(); i++) {
				filterName[i] = filterItems.get(i).name;
			}
			filterAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, filterName);
		}
	}

	/**
	 * Populate staff spinner.
	 */
	private void buildStaffSpinner() {
		// Names come from the staff list in order. The first entry shows the name alone; every
		// other entry shows code and name joined by a hyphen, so code S01 with name North gives
		// S01-North. The stored staffIndex is reselected, which matches onItemSelected's stored
		// value, so no search is triggered.
		if (searchResult != null && searchResult.staffInfo != null) {
			String[] staffName = new String[searchResult.staffInfo.staffList.size()];
			for (int i = 0; i < searchResult.staffInfo.staffList.size(); i++) {
				if (i == 0) {
					staffName[i] = searchResult.staffInfo.staffList.get(i).staff.staffName;
				} else {
					staffName[i] = searchResult.staffInfo.staffList.get(i).staff.staffCode + "-" + searchResult.staffInfo.staffList.get(i).staff.staffName;
				}
			}
			staffAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, staffName);
			staffSpinner.setAdapter(staffAdapter);
			staffSpinner.setSelection(staffIndex);
		}
	}

	@Override
	public void onErrorEvent(AppMessage msg) {
		// Closes the progress dialog opened by loadPage before the base class handles the error.
		activity.closeProgressDialog();
		super.onErrorEvent(msg);
	}

	/**
	 * Shows the adapter's total, then refreshes totalCount, which gates paging in onItemSelected3.
	 * totalCount is taken from searchResult when the last request asked for the total, or once
	 * after an item click. The current page's items are then appended.
	 */
	private void refreshList() {
		totalCountText.setText("" + imageAdapter.totalItems);
		if (totalPage > 0) {
			totalCount = searchResult.totalItem;
		} else if (fromItemClick) {
			fromItemClick = false;
			totalCount = searchResult.totalItem;
		}
		if (searchResult.items.size() > 0) {
			imageAdapter.addAll(searchResult.items);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Search: captures the name, line and staff positions, maps the staff position to an id,
		// and parses the dates before deciding whether to load.
		if (v == searchButtonWhite) {
			isSearching = true;
			customerNameQuery = customerNameInput.getText().toString().trim();

			lineIndex = lineSpinner.getSelectedItemPosition();
			staffIndex = staffSpinner.getSelectedItemPosition();
			// staffId is recomputed only when a staff list exists; position -1 (nothing selected)
			// gives 0, which means no staff filter.
			if (searchResult != null && searchResult.staffInfo != null && searchResult.staffInfo.staffList.size() > 0) {
				if (staffIndex >= 0 && !StringUtils.isNullOrEmpty(String.valueOf(searchResult.staffInfo.staffList.get(staffIndex).staff.staffId))) {
					staffId = Integer.valueOf(searchResult.staffInfo.staffList.get(staffIndex).staff.staffId);
				} else {
					staffId = 0;
				}
			}
			ViewUtils.hideKeyboard(activity);
			parseDateRange();
			// Default dates in display form, used to tell whether the user changed the range.
			// dateCheckFormatted is the two-month floor in yyyy-MM-dd, used in the checks below.
			String fromDateCheck = DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2), DateUtils.getDisplayDateFormat().toPattern());
			String toDateCheck = DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern());
			String dateCheckFormatted = "";
			try {
				dateCheckFormatted = DateUtils.formatDate(DateUtils.parseDate(fromDateCheck, ""),
						"yyyy-MM-dd");
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
				return;
			}
			// all filters are still at their default values
			if (StringUtils.isNullOrEmpty(displayProgramId)
					&& StringUtils.isNullOrEmpty(customerNameQuery)
					&& fromDateCheck.equals(fromDateText)
					&& toDateCheck.equals(toDateText)
					&& lineIndex == (DisplayConstants.getWeekdayLabels().length - 1)
					&& staffId <= 0) {
				// isSearching was set true above, so a search with default filters always resets
				// to page 1 and reloads. An inverted range only raises an alert here; the request
				// still goes out.
				if (isSearching) {
					currentPage = 1;
					fromDateText = DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2), DateUtils.getDisplayDateFormat().toPattern());
					toDateText = DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern());
					if (!StringUtils.isNullOrEmpty(fromDateQuery) && !StringUtils.isNullOrEmpty(toDateQuery) && DateUtils.compareDate(fromDateQuery, toDateQuery) == 1) {
						ViewUtils.showAlertDialog(SupervisorImageListFragment.this, activity, DateUtils
								.getString(R.string.TEXT_DATE_TIME_INVALID_2), DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
					}
					imageAdapter.clear();
					loadPage(1, 1);
				}
			} else {
				// With changed filters, the checks run in order and stop at the first failure:
				// from date after to date, from date before the two-month floor, then either date
				// later than today (compareDate or compareWithToday returning 1). A from date
				// three months back falls before the floor, so the second alert shows and nothing
				// loads.
				if (!StringUtils.isNullOrEmpty(fromDateQuery) && !StringUtils.isNullOrEmpty(toDateQuery) && DateUtils.compareDate(fromDateQuery, toDateQuery) == 1) {
					ViewUtils.showAlertDialog(SupervisorImageListFragment.this, activity, DateUtils
							.getString(R.string.TEXT_DATE_TIME_INVALID_2), DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
				} else if (!StringUtils.isNullOrEmpty(fromDateQuery) && DateUtils.compareDate(dateCheckFormatted, fromDateQuery) == 1) {
					ViewUtils.showAlertDialog(SupervisorImageListFragment.this, activity, DateUtils
							.getString(R.string.TEXT_INVALID_FROM_DATE_FIRST_TWO_MONTH), DateUtils
							.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
				} else if (DateUtils.compareWithToday(toDateText, "dd/MM/yyyy") == 1
						|| DateUtils.compareWithToday(fromDateText, "dd/MM/yyyy") == 1) {
					ViewUtils.showAlertDialog(SupervisorImageListFragment.this, activity, DateUtils
							.getString(R.string.TEXT_DATE_TIME_INVALID_3), DateUtils
							.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
				} else {
					// Only a range that passes every check clears the list and requests page 1
					// with a fresh total.
					isSearching = true;
					currentPage = 1;
					imageAdapter.clear();
					loadPage(1, 1);
				}
			}
		} else if (v == reInputButton) {
			// Puts the widgets back to their defaults without running a search directly.
			clearInputs();
		}

		// This check is separate from the chain above: the close button hides the keyboard and the
		// search panel.
		if (v == closeButton) {
			ViewUtils.hideKeyboard(getActivity());
			searchPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores every filter field to its default and resets the widgets through clearInputs. The
	 * query dates are not touched, so callers run parseDateRange afterwards.
	 */
	private void resetFilters() {
		if (imageAdapter != null)
			imageAdapter.clear();
		isSearching = false;
		lineIndex = (DisplayConstants.getWeekdayLabels().length - 1);
		staffId = 0;
		staffIndex = 0;
		customerNameQuery = "";
		displayProgramId = "";
		currentPage = 1;
		filterItems = null;
		clearInputs();
		fromDateText = DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2), DateUtils.getDisplayDateFormat().toPattern());
		toDateText = DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern());
	}

	/**
	 * Resets the widgets only. Selecting the last line label may fire onItemSelected, which
	 * searches when the position differs from lineIndex and staff data is loaded.
	 */
	private void clearInputs() {
		fromDatePicker.setDateText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2), DateUtils.getDisplayDateFormat().toPattern()));
		toDatePicker.setDateText(DateUtils.formatDate(DateUtils.normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern()));
		lineSpinner.setSelection(DisplayConstants.getWeekdayLabels().length - 1);
		staffSpinner.setSelection(0);
		customerNameInput.setText("");
	}

	/**
	 * Requests the customer's album with action 137 through SaleActionHandler. It passes the
	 * display-format dates (refreshed first by parseDateRange), type 4 and the given AlbumInfo.
	 */
	private void openCustomerAlbum(CustomerDto customer, AlbumInfo albumInfo) {
		parseDateRange();
		Bundle b = new Bundle();
		b.putString("INTENT_CUSTOMER_ID", customer.getCustomerId());
		b.putString("CUSTOMER_NAME", customer.getCustomerName());
		b.putString("customerCode", customer.getCustomerCode());
		b.putString("FROM_DATE", fromDateText);
		b.putString("TO_DATE", toDateText);
		b.putInt("type", 4);
		b.putSerializable("album_info", albumInfo);
		b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		executeRequest(b, 137, SaleActionHandler.getInstance());
	}

	@Override
	public void onItemClick(int action, View control, Object data) {
		switch (action) {
			case 133: {
				// Action 133 behaves like pressing the search button; other actions go to the base
				// class.
				onClick(searchButtonWhite);
				break;
			}
			default: {
				super.onItemClick(action, control, data);
				break;
			}
		}
    }

    @Override
    public void onItemSelected3(View v, Object data) {
        // The next-page rule assumes 20 items per page. With totalCount 45, page 1 goes to 2 (20
        // <= 45) and page 2 goes to 3 (40 <= 45); at page 3, 60 > 45 stops paging. Next pages pass
        // 0, so the known total is kept.
        if (currentPage * 20 <= totalCount) {
            currentPage++;
            loadPage( currentPage, 0 );
        }
    }

	@Override
	public void onItemSelected2(int position, View v, Object data) {
		switch (position) {
			case 0: {
				// Position 0 opens the tapped visit's customer. fromItemClick makes the next
				// refreshList take the total even though that request did not ask for it.
				fromItemClick = true;
				// Copies the identity, address and location fields from the visit row into a
				// CustomerDto; the visit's own staffId is passed along with it.
				CustomerVisit item = (CustomerVisit) data;
				CustomerDto customer = new CustomerDto();
				customer.customerId = item.customerId;
				customer.customerCode = item.customerCode;
				customer.customerName = item.customerName;
				customer.address = item.address;
				customer.setLat(item.lat);
				customer.setLng(item.lng);
				customer.setStreet(item.street);
				customer.setHouseNumber(item.houseNumber);
				AlbumInfo albumInfo = new AlbumInfo();
				albumInfo.setImageCount(item.photoCount);
				openCustomerDetail(customer, item.staffId);
				break;
			}
			default:
				break;

		}
	}

	/**
	 * Sends action 58 through SupervisorActionHandler with the customer, the from flag, the shop
	 * and owner ids, an empty FilterState, and the visit staff id as a string.
	 */
	private void openCustomerDetail(CustomerDto item, int visitStaffId) {
		Bundle b = new Bundle();
		b.putSerializable("customerDTO", item);
		b.putBoolean("from", fromCustomerFlag);
		b.putString("shopId", String.valueOf(GlobalInfo.getInstance()
				.getProfile().getUserInfo().shopId));
		b.putSerializable("displayProgramModel",
				new FilterState());
		b.putString("staffOwnerId", String.valueOf(GlobalInfo
				.getInstance().getProfile().getUserInfo().userId));
		b.putString("staffId", Integer.toString(visitStaffId));
		executeRequest(b, 58, SupervisorActionHandler.getInstance());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Opens the date dialog when the picker's own touch handling does not consume the event,
		// recording the target picker in activity.currentDatePicker.
		if (v == fromDatePicker && !v.onTouchEvent(event)) {
			activity.currentDatePicker = fromDatePicker;
			activity.showDatePickerDialog(0, fromDatePicker.getDateText().toString(), true);
		}
		if (v == toDatePicker && !v.onTouchEvent(event)) {
			activity.currentDatePicker = toDatePicker;
			activity.showDatePickerDialog(0, toDatePicker.getDateText().toString(), true);
		}
		// Returning false lets the event keep propagating to other handlers.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner changes are compared with the stored index, so reselecting the stored position,
        // including through a programmatic setSelection, does nothing. A new line position runs a
        // search once staff data is loaded.
        if (parent == lineSpinner && lineIndex != position) {
			lineIndex = position;
			if (searchResult != null && searchResult.staffInfo != null) {
				onClick(searchButtonWhite);
			}
		} else if (parent == staffSpinner && staffIndex != position) {
			staffIndex = position;
			// Changing staff clears the name filter before the search runs.
			customerNameInput.setText("");
			if (staffIndex != -1 && staffSpinner.getAdapter() != null && searchResult != null && searchResult.staffInfo != null) {
				onClick(searchButtonWhite);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected void receiveBroadcast(int action, Bundle data) {
        switch (action) {
            // Action 9 restarts from scratch, but only while the fragment is visible. Items are
            // cleared and firstLoad is set so the staff list and spinner are rebuilt. Then filters
            // are reset, dates reparsed and page 1 requested with its total.
            case 9: {
                if (isVisible()) {
                    if (searchResult != null) {
                        searchResult.items.clear();
                    }
                    firstLoad = true;
                    resetFilters();
                    parseDateRange();
                    loadPage(1, 1);
                }
                break;
            }
            case 135: {
                // Toggles the search panel between VISIBLE and GONE, looking it up again from
                // rootView.
                View searchPanel = rootView.findViewById(R.id.viewSearch);
                if (!AppConfig.isMockEnabled()) {
                    if (searchPanel != null) {
                        if (searchPanel.getVisibility() == View.GONE) {
                            searchPanel.setVisibility(View.VISIBLE);
                        } else {
                            searchPanel.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (searchPanel != null) {
                        if (searchPanel.getVisibility() == View.GONE) {
                            searchPanel.setVisibility(View.VISIBLE);
                        } else {
                            searchPanel.setVisibility(View.GONE);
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
	public void onDestroyView() {
		super.onDestroyView();
		// Resets paging so a recreated view starts from page 1.
		currentPage = 1;
	}

	/**
	 * List adapter for visit rows that keeps a copy of its contents in allItems, which getView
	 * binds from; addAll and clear keep both lists in step. It asks the parent fragment for the
	 * next page when the last row is drawn.
	 */
	public class ImageListAdapter extends ArrayAdapter<CustomerVisit> {

		private ArrayList<CustomerVisit> allItems;
		/**
		 * Total matching items reported in the reply; onDataEvent sets it, and getView compares it
		 * with getCount.
		 */
		int totalItems;
		private Context context;
		SupervisorImageListFragment parentFragment;

		public ImageListAdapter(Context context, int resource,
								List<CustomerVisit> allItems, SupervisorImageListFragment parentFragment) {
			super(context, resource, allItems);
			// Copies the initial list, so allItems is separate from the list held by ArrayAdapter.
			this.allItems = new ArrayList<CustomerVisit>(allItems);
			this.context = context;
			this.parentFragment = parentFragment;
		}

		@Override
		public View getView(final int position,
								View convertView, ViewGroup parent) {
			SupervisorImageRow row = null;
			// Rows are SupervisorImageRow views reused through convertView; each new row gets this
			// fragment as its listener.
			if (convertView == null) {
				row = new SupervisorImageRow(context);
				row.setListener(SupervisorImageListFragment.this);
				convertView = row;
			} else {
				row = (SupervisorImageRow) convertView;
			}
			row.bind(position, allItems.get(position));
			// last row shown while more items remain: request the next page
			if (getCount() == position + 1 && getCount() < totalItems) {
				// Drawing the last row again repeats this call, but onItemSelected3 requests a
				// page only while currentPage*20 <= totalCount.
				parentFragment.onItemSelected3(null, null);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}


		@Override
		public void addAll(Collection<? extends CustomerVisit> collection) {
			// Keeps allItems in step with the base list, then redraws.
			super.addAll(collection);
			allItems.addAll(collection);
			notifyDataSetChanged();
		}

		@Override
		public void clear() {
			// Empties both lists so getView never binds a stale position.
			super.clear();
			allItems.clear();
			notifyDataSetChanged();
		}


	}

}
