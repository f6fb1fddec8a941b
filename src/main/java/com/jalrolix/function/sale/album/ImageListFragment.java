/*
 * Shows a paged list of customer image records, filtered by customer name, a from/to date range
 * and a weekday routing choice. initViews wires the controls and, when cachedDto is null or no
 * page has been requested, resets the filters and asks for page 1 through loadPage, which packs
 * the filters into a Bundle and sends request 136 to SaleActionHandler. onDataEvent merges each
 * returned page into imageListDto, rebinds the ImageRowAdapter and switches between the list and
 * the empty view, while onItemSelected3 asks for the next page whenever fewer items are held than
 * the reported total. The loading, isReload and currentPage fields are shared across these calls:
 * isReload makes the next result replace the list instead of extending it, and loading blocks
 * overlapping page requests.
 */
package com.jalrolix.function.sale.album;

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
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.CustomerVisit;
import com.jalrolix.function.dto.view.ImageListDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageListFragment extends BaseFragment implements View.OnTouchListener,
    AdapterView.OnItemSelectedListener, PageSelectListener, ItemClickListener {

	private static final int FLAG_ONE = 1;
	private static final int FLAG_TWO = 2;
	
	/**
	 * True from loadPage until a 136 result or error arrives; onItemSelected3 checks it so only
	 * one page request is in flight at a time.
	 */
	boolean loading;

	public static final String TAG = ImageListFragment.class
	    .getName();

	/**
	 * Filter dates in yyyy-MM-dd form, written by parseDates; an empty value leaves that key out
	 * of the request built in loadPage.
	 */
	private String fromDate = "";
	private String toDate = "";
	/**
	 * Trimmed text of the date fields as typed, kept so openAlbum can pass the range on unchanged.
	 */
	private String fromDateText;
	private String toDateText;

	/**
	 * -1 means no page has been requested yet; initViews treats any value of 0 or below as needing
	 * a fresh load, and each new search resets it to -1 before calling loadPage(1, 1).
	 */
	private int currentPage = -1;
	/**
	 * Index into DisplayConstants.getWeekdayLabels(); the last index is the default, and loadPage
	 * turns the label at this index into the VISIT_PLAN value.
	 */
	private int routingPosition;
	private int pageSize;

	private Spinner spinner;
	ArrayAdapter<String> spinnerAdapter;

	DMSEditTextClearable edCustomerName;

	boolean imageUploaded = false;

	private DMSButtonWhite mBtnDong;
	private DMSButtonWhite mBtnTimKiem;
	DMSEditTextDatePicker edTN, edDN;
	Button btSearch, btReset;
	/**
	 * Holds every item loaded so far across pages; its totalItem is the count that onItemSelected3
	 * compares against to decide whether more pages exist.
	 */
	public ImageListDto imageListDto;
	ListView lvCustomer;
	View rootView;
	private ImageView mCalenda1, mCalenda2;
	Boolean isSearchMode = false;

	SwipeRefreshLayout srl_list_image;

	/**
	 * When true, the next 136 result clears the held items and takes the new total before
	 * appending; onDataEvent sets it back to false after each result.
	 */
	private boolean isReload;

	private String cusName = "";
	LinearLayout viewSearch, ll_close, ll_search,emptyLayout;;
	TextView tvRoute, tv_customer_not_sale, tvTitle;
	/**
	 * Captured in onPause and restored in bindAdapter, so the scroll position survives the adapter
	 * being rebuilt.
	 */
	public Parcelable listState;
	private ImageRowAdapter imageAdapter;

	/**
	 * Builds a new Bundle holding only isReload=true and sets it as the arguments; nothing from
	 * args is copied into it.
	 */
	public static ImageListFragment newInstance(Bundle args) {
		ImageListFragment f = new ImageListFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isReload", true);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * The layout is inflated without attaching and handed to the base class as the container; the
	 * view the base class returns is the one initViews searches and the one returned here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
		    R.layout.img_layout_image_list, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		rootView = v;
		initViews(view, inflater);
		this.setTitle(R.string.TITLE_VIEW_IMAGE_LIST);
		return view;
	}

  public void initViews(View view, LayoutInflater inflater) {
    viewSearch = (LinearLayout) view.findViewById(R.id.viewSearch);
    spinner = (Spinner) view.findViewById(R.id.spinnerRouting);
    spinner.setOnItemSelectedListener(this);
    // The routing spinner is shown only when the global routing flag is 1.
    if (GlobalInfo.getInstance().getIsRouting() == 1) {
      spinner.setVisibility(View.VISIBLE);
    } else {
      spinner.setVisibility(View.GONE);
    }
    edTN = (DMSEditTextDatePicker) view.findViewById(R.id.edTN);
    edDN = (DMSEditTextDatePicker) view.findViewById(R.id.edDN);
    edCustomerName = (DMSEditTextClearable) view.findViewById(R.id.edCustomerName);
    mBtnDong = (DMSButtonWhite) view.findViewById(R.id.mBtnDong);
    mBtnTimKiem = (DMSButtonWhite) view.findViewById(R.id.mBtnTimKiem);
    btSearch = (Button) view.findViewById(R.id.btSearch);
    mCalenda1 = (ImageView) view.findViewById(R.id.mCalenda1);
    mCalenda2 = (ImageView) view.findViewById(R.id.mCalenda2);
    mCalenda2.setOnTouchListener(this);
    btSearch.setOnClickListener(this);
    edTN.setOnTouchListener(this);
    edTN.setHint(R.string.TEXT_HINT_INPUT_TIME_START);
    // The end-date field keeps its starting text as its tag.
    edDN.setTag(edDN.getText().toString());
    edDN.setHint(R.string.TEXT_HINT_INPUT_TIME_STOP);
    // Each picker sets activity.currentDatePicker before opening the dialog so the activity knows
    // which field should receive the chosen date.
    edTN.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
      @Override
      public void onDatePickerClick(View v) {
        ViewUtils.hideKeyboard(ImageListFragment.this.getActivity(), edTN);
        ImageListFragment.this.activity.currentDatePicker = edTN;
        ImageListFragment.this.activity.showDatePickerDialog(0, edTN.getText().toString(), true);
      }

      @Override
      public void setClickListener(View.OnClickListener l) {
      }
    });

    edDN.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
      @Override
      public void onDatePickerClick(View v) {
        ViewUtils.hideKeyboard(ImageListFragment.this.getActivity(), edDN);
        ImageListFragment.this.activity.currentDatePicker = edDN;
        ImageListFragment.this.activity.showDatePickerDialog(0, edDN.getText().toString(), true);
      }

      @Override
      public void setClickListener(View.OnClickListener l) {
      }
    });

    edDN.setOnTouchListener(this);
    // The default range runs from two months back to today, shown in the display date format.
    edTN.setText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
        DateUtils.getDisplayDateFormat().toPattern()));
    edDN.setText(DateUtils.formatDate(
        DateUtils.normalizeDate(new Date()),
        DateUtils.getDisplayDateFormat().toPattern()));

    lvCustomer = (ListView) view.findViewById(R.id.listImage);
    setListView(lvCustomer);
    emptyLayout = (LinearLayout) view.findViewById(R.id.llNoResult);
    ll_close = (LinearLayout) view.findViewById(R.id.ll_close);
    ll_search = (LinearLayout) view.findViewById(R.id.ll_search);

    tv_customer_not_sale = (TextView) view
        .findViewById(R.id.tv_customer_not_sale);
    mBtnDong.setOnClickListener(this);

    mBtnTimKiem.setOnClickListener(this);

    srl_list_image = (SwipeRefreshLayout) view
        .findViewById(R.id.srl_list_image);
    srl_list_image.setProgressViewOffset(false, 0, 200);
    srl_list_image
        .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            // A pull-to-refresh waits 1.5 seconds and then rebinds the items already held; it
            // sends no new request.
            new Handler().postDelayed(new Runnable() {

              @Override
              public void run() {
                bindAdapter();
                // stop the refreshing indicator
                srl_list_image.setRefreshing(false);
              }
            }, 1500);

          }
        });
    // The route header is added only in mock mode, and its route column follows the same routing
    // flag as the spinner.
    if (AppConfig.isMockEnabled()) {
      View v = inflater.inflate(R.layout.img_layout_image_list_header, null);
      LinearLayout llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
      tvRoute = (TextView) v.findViewById(R.id.tvRoute);
      if (GlobalInfo.getInstance().getIsRouting() == 1) {
        tvRoute.setVisibility(View.VISIBLE);
      } else {
        tvRoute.setVisibility(View.GONE);
      }
      llHeader.addView(v);
    }

    View imgDragger = view.findViewById(R.id.imgDragger);
    if (imgDragger != null) {
      imgDragger.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          Bundle bundle = new Bundle();
          // Broadcast 135 is handled by receiveBroadcast, which toggles the search panel.
          broadcastAction(135, bundle);
        }
      });
    }

    DateUtils.setSearchActionListener(edCustomerName, this);

    // A first visit resets filters, fills the spinner, converts the default dates and loads page
    // 1; otherwise the saved adapter and held items are bound again without a request.
    if (this.cachedDto == null || this.currentPage <= 0) {
      resetSearch();
      setupSpinner();
      parseDates();
      loadPage(1, 1);
    } else {
      spinner.setAdapter(spinnerAdapter);
      bindAdapter();
    }
  }

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		edCustomerName.setText("");
		super.onViewStateRestored(savedInstanceState);
	}

	/**
	 * Creates a new adapter over imageListDto.items on every call, so imageListDto must already be
	 * set; listState then restores the previous scroll position.
	 */
	public void bindAdapter() {
		imageAdapter = new ImageRowAdapter(activity, imageListDto.items, this);
		lvCustomer.setAdapter(imageAdapter);
		if (listState != null) {
			lvCustomer.onRestoreInstanceState(listState);
		}
		imageAdapter.notifyDataSetChanged();
	}

	public ImageListDto cachedDto;

	@Override
	public void onResume() {
		// Only the field text is reset here; fromDate and toDate keep their values until
		// parseDates runs again.
		super.onResume();

		// Reset date fields to their defaults on every resume
		edTN.setText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
		    DateUtils.getDisplayDateFormat().toPattern()));
		edDN.setText(DateUtils.formatDate(
		    DateUtils.normalizeDate(new Date()),
		    DateUtils.getDisplayDateFormat().toPattern()));
	}

	@Override
	public void onPause() {
		listState = lvCustomer.onSaveInstanceState();
		super.onPause();
	}

	/**
	 * routingPosition is set to the same last index that is selected, so the selection callback
	 * sees no change and does not start a second load.
	 */
	public void setupSpinner() {
		spinnerAdapter = new ArrayAdapter<String>(activity,
		    android.R.layout.simple_spinner_item, DisplayConstants.getWeekdayLabels());
		spinnerAdapter
		    .setDropDownViewResource(R.layout.layout_item_spinner_drop_down);

		spinner.setAdapter(spinnerAdapter);
		routingPosition = DisplayConstants.getWeekdayLabels().length - 1;
		spinner.setSelection(routingPosition);
	}

	/**
	 * The tot argument is sent as GET_TOTAL_PAGE: callers pass 1 for a fresh first page and 0 for
	 * a following page. The result arrives in onDataEvent or onErrorEvent under action 136.
	 */
	public void loadPage(int page,int tot) {
		ViewUtils.hideKeyboard(activity, edCustomerName);
		loading = true;
		currentPage = page;
		activity.showProgressDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("page", page);
		bundle.putInt("GET_TOTAL_PAGE", tot);
		bundle.putInt("staffId", GlobalInfo.getInstance().getProfile()
		    .getUserInfo().staffId);
		// The customer name is sent only when not empty, trimmed and passed through
		// StringUtils.normalizeSearchText.
		if (!StringUtils.isNullOrEmpty(cusName)) {
			bundle.putString("CUSTOMER_NAME", StringUtils.normalizeSearchText(cusName.trim()));
			
		}
		bundle.putString("VISIT_PLAN",
		    DateUtils.getVisitPlan(DisplayConstants.getWeekdayLabels()[routingPosition]));
		if (!StringUtils.isNullOrEmpty(fromDate)) {
			bundle.putString("FROM_DATE", fromDate);
		}
		if (!StringUtils.isNullOrEmpty(toDate)) {
			bundle.putString("TO_DATE", toDate);
		}
		bundle.putBoolean("isSearch", isSearchMode);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile()
		    .getUserInfo().shopId);
		executeRequest(bundle, 136,
		    SaleActionHandler.getInstance());
	}

  /**
   * Sends request 58 with type 4, carrying the whole customer object and the user's shop id.
   */
  public void openCustomer(final CustomerDto dto) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("customerDTO", dto);
    bundle.putInt("type", 4);
    bundle.putString("shopId", GlobalInfo.getInstance()
        .getProfile().getUserInfo().shopId);
    executeRequest(bundle,
        58,
        SaleActionHandler.getInstance());
  }

	@Override
	public void onDataEvent(AppMessage modelEvent) {
		switch (modelEvent.getContext().action) {
			case 136: {
				// Example: a first page of 20 items with total 45 becomes imageListDto; the next
				// page appends 20 more, giving 40. With isReload set, the held items are dropped
				// and the total replaced before the append.
				ImageListDto orgDto = (ImageListDto) modelEvent.getData();
				if (imageListDto != null) {
					if (isReload) {
						imageListDto.items.clear();
						imageListDto.totalItem = orgDto.totalItem;
					}
					imageListDto.items.addAll(orgDto.items);
				} else
					imageListDto = orgDto;

				if (imageListDto.items != null) {
					// The adapter is rebuilt only when the page reports a positive total;
					// otherwise an existing adapter is just told its data changed.
					if (orgDto.totalItem > 0) {
						bindAdapter();
						imageAdapter.totalCount = orgDto.totalItem;
					} else if (imageAdapter != null) {
						imageAdapter.notifyDataSetChanged();
					}
					if (imageListDto.items.size() > 0) {
						emptyLayout.setVisibility(View.GONE);
						lvCustomer.setVisibility(View.VISIBLE);
					} else {
						// With no items the empty layout replaces the list and the base class's
						// scroll-to-top control is hidden.
						emptyLayout.setVisibility(View.VISIBLE);
						lvCustomer.setVisibility(View.GONE);
						scrollTopLayout.setVisibility(View.GONE);
					}
				}

				// The count label prefers the total from this page and falls back to the total
				// already held.
				if (orgDto.totalItem > 0) {
					tv_customer_not_sale.setText("" + orgDto.totalItem);
				} else {
					tv_customer_not_sale.setText(imageListDto.totalItem + "");
				}

				loading = false;
				isReload = false;
				activity.closeProgressDialog();

				break;
			}
			default:
				super.onDataEvent(modelEvent);
				break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage modelEvent) {
		if (modelEvent.getContext().action == 136 && loading) {
			// The failed page is asked for again on the next scroll.
			if (currentPage > 1) {
				currentPage--;
			}
			loading = false;
		}
		super.onErrorEvent(modelEvent);
	}

	/**
	 * The accepted date shape comes from a string resource. A bad start date shows a toast and
	 * returns before the end date is read, so both fromDate and toDate keep their earlier values;
	 * a bad end date shows a toast and leaves only toDate unchanged.
	 */
	public void parseDates() {
		Pattern pattern = Pattern.compile(StringUtils.getString(activity,
		    R.string.TEXT_DATE_TIME_PATTERN));
		if (!StringUtils.isNullOrEmpty(edTN.getText().toString())) {
			fromDateText = edTN.getText().toString().trim();
			Matcher matcher = pattern.matcher(fromDateText);
			if (!matcher.matches()) {
				activity
				    .showToastMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
				return;
			} else {
				try {
					// DateUtils.parseDate receives an empty pattern here, and the result is
					// rewritten as yyyy-MM-dd for the request.
					fromDate = DateUtils.formatDate(DateUtils.parseDate(fromDateText, ""),
					    "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
					activity
					    .showToastMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			}
		} else {
			fromDateText = "";
			fromDate = "";
		}
		if (!StringUtils.isNullOrEmpty(edDN.getText().toString())) {
			toDateText = edDN.getText().toString().trim();
			Matcher matcher = pattern.matcher(toDateText);
			if (!matcher.matches()) {
				activity
				    .showToastMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
			} else {
				try {
					toDate = DateUtils.formatDate(DateUtils.parseDate(toDateText, ""),
					    "yyyy-MM-dd");
				} catch (Exception e) {
					DebugLog.logStackTrace(e);
					activity
					    .showToastMessage((CharSequence) StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
				}
			}
		} else {
			toDateText = "";
			toDate = "";
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.mBtnTimKiem) {
			// The name, weekday index and dates are read from the controls first, so the checks
			// below use the values just entered.
			isSearchMode = true;
			isReload = true;
			cusName = edCustomerName.getText().toString().trim();
			routingPosition = spinner.getSelectedItemPosition();
			ViewUtils.hideKeyboard(activity);
			parseDates();

			String fromDateDef = DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
			    DateUtils.getDisplayDateFormat().toPattern());
			String toDateDef = DateUtils.formatDate(DateUtils
			    .normalizeDate(new Date()), DateUtils.getDisplayDateFormat().toPattern());
			String fromDateDefConvert = "";
			try {
				fromDateDefConvert = DateUtils.formatDate(
				    DateUtils.parseDate(fromDateDef, ""), "yyyy-MM-dd");
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
				return;
			}

			// This branch covers a search whose filters compare equal to the defaults: no name,
			// fromDate and toDate equal to the display-format default strings, and the last
			// weekday label.
			if (StringUtils.isNullOrEmpty(cusName)
			    && fromDateDef.equals(fromDate)
			    && toDateDef.equals(toDate)
			    && routingPosition == DisplayConstants.getWeekdayLabels().length
			        - 1) {
				// A compareDate result of 1 for fromDate against toDate is treated as an invalid
				// range and shown as an alert with no request sent.
				if (!StringUtils.isNullOrEmpty(fromDate)
				    && !StringUtils.isNullOrEmpty(toDate)
				    && DateUtils.compareDate(fromDate,
				        toDate) == 1) {
					ViewUtils
					    .showAlertDialog(
					        this,
					        activity,
					        StringUtils.getString(activity,
					            R.string.TEXT_DATE_TIME_INVALID_2),
					        StringUtils.getString(activity,
					            R.string.TEXT_BUTTON_CLOSE), 0,
					        null, false);
				} else {

					if (isSearchMode) {
						currentPage = -1;
						isSearchMode = false;
						isReload = true;
						// The default dates are restored in the SQL date format, and page 1 is
						// loaded with search mode turned off.
						fromDate = DateUtils.formatDate(
						    DateUtils.getDateWithMonthOffset(-2),
						    DateUtils.getSqlDateFormat().toPattern());
						toDate = DateUtils.formatDate(DateUtils
						    .normalizeDate(new Date()),
						    DateUtils.getSqlDateFormat().toPattern());
						loadPage(1, 1);
					}
					isSearchMode = false;
				}
			} else if (!StringUtils.isNullOrEmpty(fromDate)
			    && !StringUtils.isNullOrEmpty(toDate)
			    && DateUtils.compareDate(fromDate,
			        toDate) == 1) {
				ViewUtils.showAlertDialog(this, activity,
				    StringUtils.getString(activity, R.string.TEXT_DATE_TIME_INVALID_2),
				    StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE), 0,
				    null, false);
			} else if (!StringUtils.isNullOrEmpty(fromDate)
			    && DateUtils.compareDate(
			        fromDateDefConvert, fromDate) == 1) {
				ViewUtils.showAlertDialog(this, activity, DateUtils.getString(
				    R.string.TEXT_INVALID_FROM_DATE_FIRST_TWO_MONTH),
				    DateUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
			} else {
				// Any other case starts a new search from page 1, replacing the held items.
				currentPage = -1;
				isSearchMode = true;
				isReload = true;
				loadPage(1, 1);
			}

		} else if (v == btReset) {
			// Resetting only restores the controls; nothing is reloaded until the next search.
			resetFilters();
		}

		if (v.getId() == R.id.mBtnDong) {
			ViewUtils.hideKeyboard(getActivity());
			viewSearch.setVisibility(View.GONE);
		}

	}

	/**
	 * Changes only the controls; fromDate, toDate, cusName and routingPosition stay as they were
	 * until parseDates or a search reads the fields again.
	 */
	private void resetFilters() {
		edTN.setText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
		    DateUtils.getDisplayDateFormat().toPattern()));
		edDN.setText(DateUtils.formatDate(
		    DateUtils.normalizeDate(new Date()),
		    DateUtils.getDisplayDateFormat().toPattern()));
		spinner.setSelection(DisplayConstants.getWeekdayLabels().length - 1);
		edCustomerName.setText("");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v == edTN) {
			// A touch the field itself does not consume opens the date picker for that field;
			// returning true marks every touch as handled.
			if (!v.onTouchEvent(event)) {
				activity.currentDatePicker = edTN;
				activity.showDatePickerDialog(0,
				    edTN.getText().toString(), true);
			}
		}
		if (v == edDN) {
			if (!v.onTouchEvent(event)) {
				activity.currentDatePicker = edDN;
				activity.showDatePickerDialog(0,
				    edDN.getText().toString(), true);
			}
		}

		return true;
	}

	/**
	 * Sends request 137 with the raw display texts of the dates rather than the yyyy-MM-dd forms,
	 * plus the album info for the chosen customer.
	 */
	private void openAlbum(final CustomerDto cus, final AlbumInfo album) {
		Bundle bundle = new Bundle();
		bundle.putString("INTENT_CUSTOMER_ID", cus.getCustomerId());
		bundle.putString("CUSTOMER_NAME", cus.getCustomerName());
		bundle.putString("customerCode", cus.getCustomerCode());
		bundle.putString("FROM_DATE", fromDateText);
		bundle.putString("TO_DATE", toDateText);
		bundle.putInt("type", 4);
		bundle.putSerializable("album_info", album);
		bundle.putString("shopId", GlobalInfo.getInstance()
		    .getProfile().getUserInfo().shopId);
		executeRequest(bundle,
		    137,
		    SaleActionHandler.getInstance());
	}

	@Override
	public void onItemSelected3(View v, Object object) {
		// load the next page when more items are available
		if (imageListDto != null && imageListDto.items.size() < imageListDto.totalItem) {
			if (!loading) {
				currentPage++;
				loading = true;
				loadPage(currentPage,0);
			}
		}
	}

	@Override
	public void onItemSelected2(int position, View v, Object object) {
		// The position argument carries the action code; for 136 the row object is a CustomerVisit
		// copied into a smaller CustomerDto, with an empty code when none is given.
		switch (position) {
			case 136: {
				imageUploaded = true;
				CustomerVisit cusVis = (CustomerVisit) object;
				CustomerDto cusSmall = new CustomerDto();
				cusSmall.customerId = cusVis.customerId;
				if (!StringUtils.isNullOrEmpty(cusVis.customerCode)) {
					cusSmall.customerCode = (cusVis.customerCode);
				} else {
					cusSmall.customerCode = "";
				}
				cusSmall.customerName = cusVis.customerName;
				cusSmall.setLat(cusVis.lat);
				cusSmall.setLng(cusVis.lng);
				cusSmall.setAddress(cusVis.address);
				AlbumInfo album = new AlbumInfo();
				album.setAlbumType(cusVis.albumType);
				// The held items are cleared and the adapter refreshed before the customer screen
				// is requested through openCustomer.
				this.imageListDto.items.clear();
				imageAdapter.notifyDataSetChanged();
				openCustomer(cusSmall);
				break;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
	    long id) {

		// Only a real change of weekday triggers a search; it rereads the name and dates and
		// reloads page 1, replacing the held items.
		if (parent == spinner
		    && routingPosition != spinner.getSelectedItemPosition()) {
			isSearchMode = true;

			cusName = edCustomerName.getText().toString().trim();
			routingPosition = spinner.getSelectedItemPosition();
			ViewUtils.hideKeyboard(activity);
			parseDates();
			currentPage = -1;
			isReload = true;
			loadPage(1, 1);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * routingPosition and cusName go back to their defaults, then parseDates turns the reset field
	 * text into fromDate and toDate.
	 */
	private void resetSearch() {
		routingPosition = DisplayConstants.getWeekdayLabels().length - 1;
		cusName = "";
		resetFilters();
		edTN.setText(DateUtils.formatDate(DateUtils.getDateWithMonthOffset(-2),
		    DateUtils.getDisplayDateFormat().toPattern()));
		edDN.setText(DateUtils.formatDate(
		    DateUtils.normalizeDate(new Date()),
		    DateUtils.getDisplayDateFormat().toPattern()));
		parseDates();
	}

	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
			// Broadcast 9 acts only while this fragment is visible: it resets every filter, drops
			// the held items and loads page 1 outside search mode.
			case 9: {
				if (this.isVisible()) {
					resetSearch();
					if (imageListDto != null) {
						imageListDto.items.clear();
					}
					isSearchMode = false;
					isReload = true;
					loadPage(1, 1);
				}
				break;
			}

			case 135: {
				// Both branches toggle the search panel between visible and gone; only the
				// non-mock branch checks it for null first.
				if (!AppConfig.isMockEnabled()) {
					if (viewSearch != null) {
						if (viewSearch.getVisibility() == View.GONE) {
							viewSearch.setVisibility(View.VISIBLE);
						} else
							viewSearch.setVisibility(View.GONE);
					}
				} else {
					if (viewSearch.getVisibility() == View.GONE) {
						viewSearch.setVisibility(View.VISIBLE);
					} else
						viewSearch.setVisibility(View.GONE);
				}
				break;
			}
			default:
				super.receiveBroadcast(action, extras);
				break;
		}
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public void onItemClick(int action, View v, Object v2) {

		switch (action) {

			// Action 133 runs the same search as pressing the search button.
			case 133: {
				onClick(mBtnTimKiem);
				break;
			}
			default: {
				break;
			}
		}
	}

}
