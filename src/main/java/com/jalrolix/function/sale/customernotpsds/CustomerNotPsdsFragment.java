/*
 * Shows a paged list of customers for the sale screen, filtered by a weekday chosen in a spinner.
 * loadVisitPlan sends action 179 with shop and staff ids, a visit-plan code and a 20-row page
 * clause. onDataEvent merges each reply into customerData and builds the adapter and header count
 * when needed. The paging flags page, needTotalPage and loadingMore link these steps. A new filter
 * or broadcast 9 resets to page 1, with the next reply replacing the list, while loadMore appends
 * the following page. Action 180 replies, sent when a customer is tapped, are passed to the
 * adapter's detail dialog.
 */
package com.jalrolix.function.sale.customernotpsds;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.VisitReport;
import com.jalrolix.function.util.DateUtils;

public class CustomerNotPsdsFragment extends BaseFragment
        implements AdapterView.OnItemSelectedListener, PageSelectListener {

  public static final String TAG = CustomerNotPsdsFragment.class.getName();

  private CustomerNotPsdsAdapter adapter;

  private View rootView;
  private Spinner routeSpinner;
  private ListView customerList;
  private LinearLayout closeButton;
  private LinearLayout searchLayout;
  /**
   * Accumulates customers across pages. Its customers list is the same list the adapter displays,
   * so it must stay non-null before refreshAdapter runs.
   */
  private VisitReport customerData;
  private LinearLayout relocateLayout;
  private ImageView arrowDown;

  private KpiReport visitData;
  private SwipeRefreshLayout refreshLayout;
  /**
   * The spinner's labels in order, with index 7, the last entry, meaning all days.
   */
  private String[] weekdayNames = {DateUtils.getString(R.string.TEXT_MONDAY),
      DateUtils.getString(R.string.TEXT_TUESDAY),
      DateUtils.getString(R.string.TEXT_WEDNESDAY), DateUtils.getString(R.string.TEXT_THURSDAY),
      DateUtils.getString(R.string.TEXT_FRIDAY), DateUtils.getString(R.string.TEXT_SATURDAY),
      DateUtils.getString(R.string.TEXT_SUNDAY), DateUtils.getString(R.string.ALL)};

  /**
   * A 1-based page number. The request offset is (page - 1) * 20.
   */
  private int page = 1;
  /**
   * Starts at the last index, the "all" entry, matching the spinner's initial selection.
   */
  private int selectedDay = 7;
  /**
   * Becomes false only after a successful action 179 reply. A recreated view then redraws from
   * customerData instead of fetching again.
   */
  private boolean firstLoad = true;
  /**
   * While true, the next action 179 reply replaces the list and its total count rather than
   * appending to them.
   */
  private boolean needTotalPage = true;
  /**
   * Starts true so loadMore does nothing until the first reply or error clears it. It also blocks
   * overlapping page requests.
   */
  private boolean loadingMore = true;

  private TextView footerText,notSaleText;
  private int unusedCounter;

  public static CustomerNotPsdsFragment newInstance(Bundle bundle) {
    CustomerNotPsdsFragment f = new CustomerNotPsdsFragment();
    f.setArguments(bundle);

    return f;
  }

  @Override
  protected boolean isHeaderEnabled() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    // Dropping the adapter makes the next refreshAdapter bind a new one to the new list view. It
    // also makes late action 180 replies skip the dialog.
    adapter = null;
    super.onDestroyView();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    ViewGroup v = (ViewGroup) inflater
        .inflate(R.layout.psds_layout_customer_not_psds_list_view, container, false);
    View mView = super.onCreateView(inflater, v, savedInstanceState);

    setTitle(R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH_SALE);
    initViews(mView);
    if (firstLoad) {
      loadVisitPlan();
    } else {
      // Reached only after a successful load, so customerData is already set.
      refreshAdapter();
    }
    return mView;
  }

  private void initViews(View v) {

      footerText = (TextView) v.findViewById(R.id.footer);
      notSaleText = (TextView) v.findViewById(R.id.tv_customer_not_sale);

      rootView = v;
      closeButton = (LinearLayout) v.findViewById(R.id.ll_close);
      routeSpinner = (Spinner) v.findViewById(R.id.spTuyen);
      ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
              weekdayNames);
      dataAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
      routeSpinner.setAdapter(dataAdapter);
      routeSpinner.setOnItemSelectedListener(this);
      // Selects "all", which equals selectedDay, so onItemSelected's position check sends no
      // second request.
      routeSpinner.setSelection(weekdayNames.length - 1);

      searchLayout = (LinearLayout) v.findViewById(R.id.viewSearch);
      customerList = (ListView) v.findViewById(R.id.lvKHNotPSDS);
      relocateLayout = (LinearLayout) v.findViewById(R.id.ll_relocate);
      arrowDown = (ImageView) v.findViewById(R.id.mImgDown);
      relocateLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              onRelocateClick();
          }
      });
      refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_list_customer_not_turnover);
      refreshLayout.setColorSchemeResources(new int[]{ R.color.BLUE });

      refreshLayout.setProgressViewOffset(false, 0, 200);
      // Pull-to-refresh only redraws the data already loaded, after a 1.5 second delay, and then
      // stops the spinner. It sends no new request.
      final Runnable runnablePtr = new Runnable() {
          @Override
          public void run() {
              if (customerData != null) {
                  refreshAdapter();
              }
              refreshLayout.setRefreshing(false);
          }
      };
      refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
              Handler handler = new Handler();
              handler.postDelayed(runnablePtr, 1500L);
          }
      });
      setListView(customerList);

      onViewsReady();

      closeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              searchLayout.setVisibility(View.GONE);
          }
      });
  }

  private void onViewsReady() {
  }

  // Maps a weekday label from the spinner to its visit plan code; "all" maps to an empty code
  private String setAddress(String yesterday) {
    // For example, the Monday label yields the TEXT_T2 string. A label that matches nothing also
    // yields the empty code.
    String address = "";
    if (yesterday.equals(DateUtils.getString(R.string.TEXT_MONDAY))) {
      address = DateUtils.getString(R.string.TEXT_T2);
    } else if (yesterday.equals(DateUtils.getString(R.string.TEXT_TUESDAY))) {
      address = DateUtils.getString(R.string.TEXT_T3);
    } else if (yesterday.equals(DateUtils.getString(R.string.TEXT_WEDNESDAY))) {
      address = DateUtils.getString(R.string.TEXT_T4);
    } else if (yesterday.equals(DateUtils.getString(R.string.TEXT_THURSDAY))) {
      address = DateUtils.getString(R.string.TEXT_T5);
    } else if (yesterday.equals(DateUtils.getString(R.string.TEXT_FRIDAY))) {
      address = DateUtils.getString(R.string.TEXT_T6);
    } else if (yesterday.equals(DateUtils.getString(R.string.TEXT_SATURDAY))) {
      address = DateUtils.getString(R.string.TEXT_T7);
    } else if (yesterday.equals(DateUtils.getString(R.string.TEXT_SUNDAY))) {
      address = DateUtils.getString(R.string.TEXT_CN);
    } else if (yesterday.equals(DateUtils.getString(R.string.ALL))) {
      address = "";
    }
    return address;
  }

  private void loadVisitPlan() {
    if (!activity.isProgressShowing()) {
      activity.showProgressDialog();
    }
    Bundle data = new Bundle();
    data.putString("shopId",
        String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
    data.putString("staffOwnerId",
        String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffOwnerId));
    // An index outside the labels sends an empty plan, the same as choosing "all".
    if (weekdayNames == null || selectedDay >= weekdayNames.length) {
      data.putString("VISIT_PLAN", "");
    } else {
      data.putString("VISIT_PLAN", setAddress(weekdayNames[selectedDay]));
    }
    data.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
    data.putBoolean("GET_TOTAL_PAGE", needTotalPage);
    // For example, page 3 sends " limit 20 offset 40".
    data.putString("page", " limit 20 offset " + (page - 1) * 20);
    this.executeRequest(data, 179, ActionRouter.getInstance());
  }

  @Override
  public void onDataEvent(AppMessage message) {
    switch (message.getContext().action) {

    case 179:
      VisitReport data = (VisitReport) message.getData();

      // The first reply is kept as the data object itself. Later replies are merged into it.
      if (customerData == null) {
        this.customerData = data;
      } else {
        // On a fresh query the old rows are cleared and the new total is taken. Nulling the
        // adapter makes the refreshAdapter call below rebuild it, which redraws the header count.
        if (needTotalPage) {

          this.customerData.customers.clear();

          refreshAdapter();
          this.customerData.totalCount = data.totalCount;
          adapter = null;

        }
        // A page that is not fresh is appended after the rows already loaded.
        this.customerData.customers.addAll(data.customers);
      }

      if (customerData.customers != null) {

        refreshAdapter();

      }
      if (adapter != null) {
        updateListVisibility(customerList, adapter.getCount());
      }

      // Visibility follows the size of the page just received. A reply with rows shows the list;
      // one with none shows the footer text in its place.
      if (customerData.customers != null && data.customers.size() > 0) {
        refreshAdapter();
        if (footerText != null) {
          footerText.setVisibility(View.GONE);
            customerList.setVisibility(View.VISIBLE);
        }
      } else {
        if (footerText != null){
            customerList.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
        }

      }
      // Clearing the flags lets loadMore request the next page and makes later replies append.
      firstLoad = false;

      needTotalPage = false;
      loadingMore = false;
      activity.closeProgressDialog();
      break;

    // The reply to the dialog's visits request. It is shown only if this view still has an
    // adapter.
    case 180:
      visitData = (KpiReport) message.getData();
      if (visitData != null) {
        // A result after onDestroyView finds no adapter and is not shown.
        if (adapter != null) {
          adapter.showDetail(visitData);
        }
      }
      break;

    default:
      super.onDataEvent(message);
      break;
    }
  }

  /**
   * Builds the adapter only when none exists, along with the header text, for example "<label> 57
   * <label2>" with the count in bold. Later calls only notify, so the header count changes only
   * when the adapter is rebuilt.
   */
  private void refreshAdapter() {
    if (adapter == null) {

      adapter = new CustomerNotPsdsAdapter(activity, 0,
                customerData.customers, this);
      customerList.setAdapter(adapter);
      SpannableBuilder builder = new SpannableBuilder();
      builder.append(DateUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS) + " ",
              BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.NORMAL);
      builder.append("" + customerData.totalCount, BitmapUtil.getColor2(R.color.BLACK),
              android.graphics.Typeface.BOLD);

      builder.append(" " + DateUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS2),
              BitmapUtil.getColor2(R.color.BLACK), android.graphics.Typeface.NORMAL);
      notSaleText.setText(builder.build());
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * A failed page fetch (loadingMore set, needTotalPage clear) rolls page back. For example, if
   * page 3 fails, page returns to 2 and the next loadMore asks for 3 again.
   */
  @Override
  public void onErrorEvent(AppMessage message) {
    super.onErrorEvent(message);
    if (message.getContext().action == 179) {
      if (loadingMore && !needTotalPage) {
        page--;
      }
      loadingMore = false;
    }
    activity.closeProgressDialog();
  }

  @Override
  public void onItemSelected3(View v, Object data) {

  }

  @Override
  public void onItemSelected2(int primaryIndex, View v, Object data) {
  }

  @Override
  protected void receiveBroadcast(int actionId, Bundle extras) {

    // Broadcast 9 resets to all days and reloads from page 1, but only while the fragment is
    // visible. Broadcast 135 toggles the search panel and is ignored before the views exist.
    switch (actionId) {
      case 9: {
        if (isVisible()) {
          needTotalPage = true;
          page = 1;
          selectedDay = weekdayNames.length - 1;
          routeSpinner.setSelection(selectedDay);
          loadVisitPlan();
          refreshAdapter();
        }
      }
      break;

      case 135: {
        if (!AppConfig.isMockEnabled()) {
          if (searchLayout == null) {
            break;
          }
          if (searchLayout.getVisibility() == View.GONE) {
            searchLayout.setVisibility(View.VISIBLE);
          } else {
            searchLayout.setVisibility(View.GONE);
          }
        }
        if (AppConfig.isMockEnabled()) {
          if (searchLayout == null) {
            break;
          }
          if (searchLayout.getVisibility() == View.GONE) {
            searchLayout.setVisibility(View.VISIBLE);
          } else {
            searchLayout.setVisibility(View.GONE);
          }
        }
        break;
      }

      default: {
        super.receiveBroadcast(actionId, extras);
      }
      break;
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> spin, View v, int position, long id) {
    // Ignores other spinners and re-selection of the current day. Any new day starts again from
    // page 1 with a fresh total.
    if (spin == routeSpinner && position != selectedDay) {
      refreshAdapter();
      this.selectedDay = position;
      needTotalPage = true;
      page = 1;
      loadVisitPlan();
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
  }

  /**
   * For example, with totalCount 45 and page 2 (40 rows shown), 40 <= 45 and 45 > 40, so page 3 is
   * requested. On page 3, 60 > 45 stops further requests. The loadingMore check stops repeated
   * last-row draws from sending duplicate requests.
   */
  public void loadMore() {
    if (page * 20 <= customerData.totalCount
        && customerData.totalCount > adapter.getCount()) {
      if (!loadingMore) {
        page++;
        loadingMore = true;
        needTotalPage = false;
        refreshAdapter();
        loadVisitPlan();
      }

    }

  }


}
