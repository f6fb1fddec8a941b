/*
 * Shows a paged list of promotion programs with a keyword and date-range search. loadPromotionList
 * sends request action 175 with the filters, the user's staff and shop ids and the page number;
 * onDataEvent puts the result into promotionList, whose item list the adapter shows. When the
 * adapter binds its last row it calls loadNextPage, which moves to the next page and loads it
 * without asking for the total; onErrorEvent moves the page back if that load fails. Tapping a row
 * stores the date filter text in static fields and requests the detail screen with action 250, and
 * onResume later restores those dates and reloads page 1. Broadcast 135 toggles the search panel,
 * and broadcast 9 clears the keyword and reloads.
 */
package com.jalrolix.function.promotion.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.function.dto.view.PromotionProgramList;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.regex.Pattern;

/**
 * MH HTTM - danh sach chuong trinh HTTM
 *
 */
public class PromotionProgramListFragment extends BaseFragment implements View.OnTouchListener, PageSelectListener {
    // listview
    private PromotionProgramAdapter adapter;
	private DMSButtonWhite btnSearch;
	LinearLayout searchLayout;
    private ListView promotionListView;
    // search
	private DMSEditTextClearable searchInput;
	private DMSButtonWhite btnClose;
    /**
     * Trimmed text from the search box, set only when the search button is pressed.
     */
    private String searchKeyword = "";
    // paging
    private PromotionProgramList promotionList;
    /**
     * One-based page sent with each request; reset to 1 for every new search.
     */
    private int page;
    /**
     * Server-reported number of matching programs, compared with the adapter's row count to decide
     * whether more pages exist.
     */
    private int totalCount;
    /**
     * True while a request is in flight; blocks loadNextPage from sending overlapping page
     * requests.
     */
    private boolean loading = false;
	/**
	 * Stays true until the first action-175 result arrives, and decides between fetching and
	 * rebinding in onCreateView and onResume.
	 */
	private boolean firstLoad = true;
	private TextView tvCustomerNotSale = null;

    // from date to date
    private String fromDate = "";
    private String toDate = "";
    /**
     * Written by parseDateFilters; onClick sends no request while it is false.
     */
    private boolean dateFiltersValid = true;
    private SwipeRefreshLayout promotionSwipeRefresh;
	public static final String TAG = PromotionProgramListFragment.class.getName();
	private TextView noResultView;
	View rootView;

    public static PromotionProgramListFragment newInstance(Bundle args) {
        PromotionProgramListFragment f = new PromotionProgramListFragment();
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        page = 1;
        totalCount = 0;
        promotionList = new PromotionProgramList();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup aContainer, Bundle savedInstanceState) {
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.layout_promotion_program_list_asm_view, aContainer, false);
        View v = super.onCreateView(inflater, container, savedInstanceState);
		rootView = container;
		setTitle(R.string.TITLE_PROMOTION_PROGRAM_LIST_VIEW);
        initView(v);
        // A recreated view after the first load rebinds the list already in memory instead of
        // fetching it again.
        if (firstLoad) {
            loadPromotionList(true);
		} else {
			updateAdapter();
		}
        return v;
    }
    /**
     * Load danh sach chuong trinh HTTM
     */
    private void loadPromotionList(boolean getTotalPage) {
        loading = true;
		activity.showProgressDialog();
		Bundle b = new Bundle();
		if (!StringUtils.isNullOrEmpty(searchKeyword)) {
			b.putString("intentSearchPromotion", searchKeyword);
		}
		if (!StringUtils.isNullOrEmpty(fromDate)) {
			b.putString("FROM_DATE", fromDate);
		}
		if (!StringUtils.isNullOrEmpty(toDate)) {
			b.putString("TO_DATE", toDate);
		}

		// Staff, shop and group ids come from the logged-in profile, so the request needs a loaded
		// profile.
		b.putInt("staffOwnerId", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
		b.putString("SHOP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		b.putString("staffGroupId", GlobalInfo.getInstance().getProfile().getUserInfo().staffGroupId);

		b.putBoolean("GET_TOTAL_PAGE", getTotalPage);
		b.putInt("PAGE", page);

		executeRequest(b, 175, SupervisorActionHandler.getInstance());
    }
    /**
     * Khoi tao layout
     */
    private void initView(View v) {
        promotionListView = (ListView) v.findViewById(R.id.lvPromotion);
        setListView(promotionListView);
        noResultView = (TextView) v.findViewById(R.id.tvNoResult);
		promotionSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_list_Promotion);
		tvCustomerNotSale = (TextView) v.findViewById(R.id.tv_customer_not_sale);
		searchInput = (DMSEditTextClearable) v.findViewById(R.id.etInputProductInfo);
		searchLayout = (LinearLayout) v.findViewById(R.id.viewSearch);
		btnClose = (DMSButtonWhite) v.findViewById(R.id.ll_close);
		btnSearch = (DMSButtonWhite) v.findViewById(R.id.ll_search);

		btnClose.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		promotionSwipeRefresh.setProgressViewOffset(false,0, 200);
		// A swipe does not send a new request; after a 1.5 s delay it only rebinds the current
		// list and stops the spinner.
		promotionSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						updateAdapter();
						promotionSwipeRefresh.setRefreshing(false);
					}
				}, 1500);

			}
		});
		DateUtils.setSearchActionListener(searchInput, this);

		View ivViewRight = v.findViewById(R.id.imgDragger);
		if(ivViewRight != null)
			ivViewRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Action 135 is the same action receiveBroadcast handles by toggling the
					// search panel.
					broadcastAction(135, new Bundle());
				}
			});
		// select date from to date
				startDatePicker = (DMSEditTextDatePicker) v.findViewById(R.id.edTN);
				endDatePicker = (DMSEditTextDatePicker) v.findViewById(R.id.edDN);

				startDatePicker.setHint(R.string.TEXT_HINT_INPUT_TIME_START);

				// The end picker's tag keeps the text it had when the view was built.
				endDatePicker.setTag(endDatePicker.getDateText().toString());
				endDatePicker.setHint(R.string.TEXT_HINT_INPUT_TIME_STOP);
				startDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

					@Override
					public void onDatePickerClick(View v) {
						ViewUtils.hideKeyboard(getActivity(), startDatePicker);
						// Marks this picker as the activity's current date picker before opening
						// the dialog with the picker's current text.
						activity.currentDatePicker = startDatePicker;
						activity.showDatePickerDialog(0, startDatePicker.getDateText().toString(), true);
					}

					@Override
					public void setClickListener(View.OnClickListener mListener) {
					}
				});
				endDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

					@Override
					public void onDatePickerClick(View v) {
						ViewUtils.hideKeyboard(getActivity(), endDatePicker);
						activity.currentDatePicker = endDatePicker;
						activity.showDatePickerDialog(0, endDatePicker.getDateText().toString(), true);
					}

					@Override
					public void setClickListener(View.OnClickListener mListener) {
					}
				});
    }

    @Override
    public void onItemClick(int type, View view, Object theValue) {
        super.onItemClick(type, view, theValue);
    }

	/**
	 * On the first resume the search fields are cleared. Later resumes reload page 1 only when
	 * dates were saved by opening a detail, and the saved values are cleared so this happens once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!firstLoad) {
			boolean requiredRefresh = false;
			if (!StringUtils.isNullOrEmpty(savedStartDate) || !StringUtils.isNullOrEmpty(savedEndDate)) {
				startDatePicker.setDateText(savedStartDate);
				endDatePicker.setDateText(savedEndDate);
				savedStartDate = null;
				savedEndDate = null;
				requiredRefresh = true;
			}
			if(requiredRefresh) {
				page = 1;
				loadPromotionList(true);
			}

		} else {

			clearSearch();
		}
	}

	public void clearSearch() {
		startDatePicker.setDateText("");
		endDatePicker.setDateText("");
		searchInput.setText("");
	}
	/**
	 * Static, so the saved dates are shared by every instance and last beyond a single fragment
	 * instance.
	 */
	private static String savedStartDate, savedEndDate;
	/**
     * Xu ly onclick
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnSearch) {
            // The flag is set before validation; a rejected search resets it at once.
            loading = true;
            searchKeyword = searchInput.getText().toString().trim();
            ViewUtils.hideKeyboard(activity);
			parseDateFilters();
			if (!dateFiltersValid) {
				loading = false;
			} else if (!StringUtils.isNullOrEmpty(fromDate) && !StringUtils.isNullOrEmpty(toDate) && DateUtils.compareDate(fromDate, toDate) == 1) {
				loading = false;
				ViewUtils.showAlertDialog(this, activity,
						StringUtils.getString(activity,
								R.string.TEXT_DATE_TIME_INVALID_2),
						StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE),
						0, null, false);
			} else {
				page = 1;
				loadPromotionList(true);

			}
        }
		if (v == btnClose) {
			ViewUtils.hideKeyboard(getActivity());
			searchLayout.setVisibility(View.GONE);
		}
    }
	/**
	 * The pattern comes from a string resource. Each non-empty picker text must match it and then
	 * parse; it is stored as yyyy-MM-dd. An empty picker clears its bound. A failure on the start
	 * date returns before the end date is read, so toDate keeps its earlier value.
	 */
	public void parseDateFilters() {
		Pattern datePattern = Pattern.compile(StringUtils.getString(activity, R.string.TEXT_DATE_TIME_PATTERN));
		dateFiltersValid = true;
		if (!StringUtils.isNullOrEmpty(startDatePicker.getDateText().toString())) {
			String strFromDate = startDatePicker.getDateText().toString().trim();
			if (!datePattern.matcher(strFromDate).matches()) {
				activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				dateFiltersValid = false;
				return;
			}
			try {
				fromDate = DateUtils.formatDate(DateUtils.parseDate(strFromDate, ""), "yyyy-MM-dd");
			} catch (Exception ex) {
				LogUtils.logException(ex);
				activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				dateFiltersValid = false;
				return;
			}
		} else {
			fromDate = "";
		}

		if (!StringUtils.isNullOrEmpty(endDatePicker.getDateText().toString())) {
			String strToDate = endDatePicker.getDateText().toString().trim();
			// A pattern mismatch on the end date shows a toast and marks the filters invalid, so
			// the search sends no request; toDate keeps its earlier value.
			if (!datePattern.matcher(strToDate).matches()) {
				activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				dateFiltersValid = false;
			} else {
				try {
					toDate = DateUtils.formatDate(DateUtils.parseDate(strToDate, ""), "yyyy-MM-dd");
				} catch (Exception e) {
					LogUtils.logException(e);
					activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					dateFiltersValid = false;
					return;
				}
			}
		} else {
			toDate = "";
		}
	}
	@Override
	public void onDataEvent(AppMessage event) {
		super.onDataEvent(event);
		switch (event.getContext().action) {
			// A positive total is taken as the start of a new result set. With total 45 and 20
			// items, the list is cleared, totalCount becomes 45, the adapter is dropped and 20
			// items are added. A later page with total 0 and 20 items only appends, giving 40.
			case 175:
				PromotionProgramList result = (PromotionProgramList) event.getData();
				if (result != null && result.getItems() != null && result.getItems().size() > 0) {
					if (result.getTotal() > 0) {
						promotionList.getItems().clear();
						promotionList.setTotal(result.getTotal());
						totalCount = result.getTotal();
						adapter = null;
					}
					// This call can build the adapter before the items are added; the second call
					// below runs notifyDataSetChanged after addAll.
					updateAdapter();
					promotionList.getItems().addAll(result.getItems());
					promotionListView.setVisibility(View.VISIBLE);
					noResultView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.GONE);
				} else {
					// An empty result keeps the current list contents and only swaps the list for
					// the no-result views; the count text shows the returned total.
					if (result != null) {
						tvCustomerNotSale.setText("" + result.getTotal());
					}

					promotionListView.setVisibility(View.GONE);
					noResultView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
				updateAdapter();
				firstLoad = false;
				loading = false;
				activity.closeProgressDialog();
				break;

			default:
				break;
		}
	}

	/**
	 * A new adapter is built over promotionList's own item list, so later adds show after
	 * notifyDataSetChanged. The scroll state saved in onPause is restored only when the adapter is
	 * created.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			adapter = new PromotionProgramAdapter(activity, 0, promotionList.getItems(), this);
			promotionListView.setAdapter(adapter);
			tvCustomerNotSale.setText(""+ promotionList.getTotal());
			if (listState != null) {
				promotionListView.onRestoreInstanceState(listState);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public Parcelable listState;

	@Override
	public void onErrorEvent(AppMessage event) {
		// If a next-page request for action 175 fails, the page counter is moved back so the next
		// scroll asks for the same page again; a failure on page 3 resets it to 2.
		if (loading && event.getContext().action == 175 && page > 1) {
			page--;
		}
		loading = false;
		super.onErrorEvent(event);
	}

	@Override
	protected void receiveBroadcast(int action, Bundle bundle) {
		super.receiveBroadcast(action, bundle);
		switch (action) {
			case 135:{
				if(null != searchLayout) {
					if(searchLayout.getVisibility() == View.GONE) {
						searchLayout.setVisibility(View.VISIBLE);
					}
					else {
						searchLayout.setVisibility(View.GONE);
					}
				}
					break;
			}
			// Clears the keyword and the loaded list and reloads page 1; the date filters are left
			// as they are.
			case 9: {
					searchInput.setText("");
					searchKeyword = "";

					page = 1;
					this.promotionList.setTotal(0);
					this.promotionList.getItems().clear();
					loadPromotionList(true);
				break;
			}

			default:
				break;
		}
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

    @Override
	public void onDestroyView() {
		// Dropping the adapter forces updateAdapter to attach a new one to the new ListView when
		// the view is rebuilt.
		adapter = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Saves the scroll position so updateAdapter can restore it when it next creates an
		// adapter.
		listState = promotionListView.onSaveInstanceState();
		super.onPause();
	}
    
    /**
     * Load trang ke
     */
    public void loadNextPage() {
        // Loads only when the server total is above the rows loaded and no request is running.
        // With a total of 45, 40 rows loaded and page 2, this requests page 3 without the total.
        if (totalCount > adapter.getCount() && !loading) {
            page++;
            loadPromotionList(false);
        }
    }
    
    @Override
    public void onItemSelected3(View view, Object object) {
        
    }
    
    /**
     * Action 250 comes from the adapter's row click. The current date texts are saved for
     * onResume, and the chosen program is sent under the detail key with action 250.
     */
    @Override
    public void onItemSelected2(int action, View control, Object data) {
        switch (action) {
			case 250:
                PromotionProgram model = (PromotionProgram) data;
                Bundle bundle = new Bundle();
                
				// keep the date filters so onResume can restore them
				savedStartDate = startDatePicker.getDateText();
				savedEndDate = endDatePicker.getDateText();
                bundle.putSerializable("INTENT_NOTE_DETAIL_OBJECT", model);
                
				savedStartDate = startDatePicker.getDateText();
				savedEndDate = endDatePicker.getDateText();
				executeAfterRequest(bundle, 250, SaleActionHandler.getInstance());
                break;
            default:
                break;
        }
    }

	private DMSEditTextDatePicker startDatePicker;
	private DMSEditTextDatePicker endDatePicker;
	/**
	 * A touch on either date picker goes to the view first; if the view does not consume it, the
	 * date dialog opens for that picker. The method always returns true, which reports the event
	 * as handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == startDatePicker) {
			boolean value = v.onTouchEvent(event);
			if (!value) {
				activity.currentDatePicker = startDatePicker;
				activity.showDatePickerDialog(0, startDatePicker.getDateText().toString(), true);
			}
		}
		if (v == endDatePicker) {
			boolean value = v.onTouchEvent(event);
			if (!value) {
				activity.currentDatePicker = endDatePicker;
				activity.showDatePickerDialog(0, endDatePicker.getDateText().toString(), true);
			}
		}
		return true;
	}
}
