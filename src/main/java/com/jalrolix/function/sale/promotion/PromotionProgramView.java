/*
 * Lists promotion programs page by page, with a keyword and date-range search, and opens the
 * detail of one program. loadPromotions packs the filters, staff profile ids and page number into
 * a Bundle and sends it as action 175 through SaleActionHandler. onDataEvent takes the
 * PromotionProgramList reply, fills promotionList and refreshes the adapter; onErrorEvent undoes a
 * failed page step. The shared page, totalItems and loading fields decide when loadMore may ask
 * for another page. Opening a program keeps the date fields in static fields, which onResume uses
 * to restore the search and reload.
 */
package com.jalrolix.function.sale.promotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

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
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.function.dto.view.PromotionProgramList;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromotionProgramView extends BaseFragment implements android.view.View.OnTouchListener, PageSelectListener {

    public static final String TAG = PromotionProgramView.class.getName();
    Unbinder unbinder;
    @BindView(R.id.edDN)
    DMSEditTextDatePicker edDN;
    @BindView(R.id.edTN)
    DMSEditTextDatePicker edTN;
    private ListView lvPromotion;
    @BindView(R.id.etInputProductInfo)
    DMSEditTextClearable etInputProductInfo;
    @BindView(R.id.viewSearch)
    LinearLayout viewSearch;
    private TextView tvNoResult, tvCustomerNotSale;
    @BindView(R.id.imageView1)
    ImageView upArrowImage;
    @BindView(R.id.textView1)
    TextView textView1;
    DMSButtonWhite btnClose, btnSearch;
    private SwipeRefreshLayout srlPromotion;
    @BindView(R.id.imgDragger)
    LinearLayout imgDragger;
    private PromotionProgramAdapter adapter;

    /**
     * Its items list is handed to the adapter, so changes to it show on screen after
     * notifyDataSetChanged.
     */
    private PromotionProgramList promotionList;
    /**
     * Page numbers start at 1; each new search or reload sets the page back to 1.
     */
    private int page;
    /**
     * Total taken from a reply with a positive total; loadMore compares it with the adapter's row
     * count.
     */
    private int totalItems;
    /**
     * True from sending a request until its reply or error arrives, which stops loadMore from
     * sending a second request meanwhile.
     */
    private boolean loading = false;
    /**
     * Stays true until the first reply arrives; it decides whether onCreateView fetches or reuses
     * the held list, and whether onResume clears or restores the filters.
     */
    private boolean firstLoad = true;
    private String searchKeyword = "";
    /**
     * Date bounds in yyyy-MM-dd form; an empty string means no bound and is left out of the
     * request.
     */
    private String fromDate = "";
    private String toDate = "";
    /**
     * Static so they outlive this fragment instance; set when a program is opened and read back in
     * onResume.
     */
    private static String savedStartDate;
    private static String savedEndDate;

    /**
     * Scroll state saved in onPause and applied when updateAdapter builds a new adapter.
     */
    public Parcelable listState;

    View container;

    public static PromotionProgramView newInstance(Bundle args) {
        PromotionProgramView f = new PromotionProgramView();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
        }
        // onCreate runs once per instance, so the page, total and list survive when only the view
        // is recreated.
        page = 1;
        totalItems = 0;
        promotionList = new PromotionProgramList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.pp_layout_promotion_program_listview, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        this.container = v;
        setTitle(R.string.TITLE_PROMOTION_PROGRAM_LIST_VIEW);

        initViews(view);

        // On a recreated view the list already held is shown again without a new request.
        if (firstLoad) {
            loadPromotions(true);
        } else {
            updateAdapter();
        }

        return view;
    }

    private void loadPromotions(boolean getTotalPage) {
        // Marks a request as pending before sending it; onDataEvent and onErrorEvent clear this
        // flag again.
        loading = true;
        activity.showProgressDialog();

        Bundle data = new Bundle();
        // Empty filters are left out of the bundle rather than sent as empty strings.
        if (!StringUtils.isNullOrEmpty(searchKeyword)) {
            data.putString("intentSearchPromotion", searchKeyword);
        }
        if (!StringUtils.isNullOrEmpty(fromDate)) {
            data.putString("FROM_DATE", fromDate);
        }
        if (!StringUtils.isNullOrEmpty(toDate)) {
            data.putString("TO_DATE", toDate);
        }
        data.putInt("STAFF_ID", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        data.putString("SHOP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        data.putString("staffGroupId", GlobalInfo.getInstance().getProfile().getUserInfo().staffGroupId);
        // True for a new search and false for a further page from loadMore.
        data.putBoolean("GET_TOTAL_PAGE", getTotalPage);
        data.putInt("PAGE", page);
        // The reply comes back with action 175 to onDataEvent, or to onErrorEvent on failure.
        executeRequest(data, 175,
                SaleActionHandler.getInstance());
    }

    private void initViews(View v) {
        // These views are not bound by ButterKnife, so they are looked up here; this must run
        // after binding because it also uses the bound date and search fields.
        srlPromotion = (SwipeRefreshLayout) v.findViewById(R.id.srl_list_Promotion);
        lvPromotion = (ListView) v.findViewById(R.id.lvPromotion);
        tvCustomerNotSale = (TextView) v.findViewById(R.id.tv_customer_not_sale);

        btnClose = (DMSButtonWhite) v.findViewById(R.id.ll_close);
        btnSearch = (DMSButtonWhite) v.findViewById(R.id.ll_search);
        btnClose.setOnClickListener(this);
        btnSearch.setOnClickListener(this);

        setListView(lvPromotion);

        tvNoResult = (TextView) v.findViewById(R.id.tvNoResult);
        srlPromotion = (SwipeRefreshLayout) v.findViewById(R.id.srl_list_Promotion);
        srlPromotion.setProgressViewOffset(false, 0, 200);
        // Refresh listener: re-binds the adapter after a short delay
        srlPromotion.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh gesture sends no request: after 1500 ms it only redraws the
                // held list and stops the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapter();
                        srlPromotion.setRefreshing(false);
                    }
                }, 1500);

            }
        });

        DateUtils.setSearchActionListener(etInputProductInfo, this);

        View dragger = v.findViewById(R.id.imgDragger);

        if (dragger != null) {
            dragger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Broadcasts action 135, which receiveBroadcast handles by showing or hiding
                    // the search panel.
                    broadcastAction(135, new Bundle());
                }
            });
        }

        edTN.setHint(R.string.TEXT_HINT_INPUT_TIME_START);
        edDN.setTag(edDN.getDateText().toString());
        edDN.setHint(R.string.TEXT_HINT_INPUT_TIME_STOP);

        edTN.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

            @Override
            public void onDatePickerClick(View v) {
                // Hides the keyboard, records this field as activity.currentDatePicker and opens
                // the picker with the field's current text.
                ViewUtils.hideKeyboard(getActivity(), edTN);
                activity.currentDatePicker = edTN;
                activity.showDatePickerDialog(0, edTN.getDateText().toString(), true);
            }

            @Override
            public void setClickListener(View.OnClickListener imageClickListener) {

            }
        });

        edDN.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

            @Override
            public void onDatePickerClick(View v) {
                ViewUtils.hideKeyboard(getActivity(), edDN);
                activity.currentDatePicker = edDN;
                activity.showDatePickerDialog(0, edDN.getDateText().toString(), true);
            }

            @Override
            public void setClickListener(View.OnClickListener imageClickListener) {

            }
        });
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public void onItemClick(int pos, View control, Object data) {
        super.onItemClick(pos, control, data);
        switch (pos) {
            // Action 133 takes the same path as pressing the search button.
            case 133: {
                this.onClick(btnSearch);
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
            case R.id.ll_close:
                ViewUtils.hideKeyboard(getActivity());
                viewSearch.setVisibility(View.GONE);
                break;
            case R.id.ll_search:
                // Stores the trimmed keyword before validation so the next request uses it.
                searchKeyword = etInputProductInfo.getText().toString().trim();
                ViewUtils.hideKeyboard(activity);
                // Updates fromDate and toDate from the date fields before they are compared.
                validateDates();
                if (!StringUtils.isNullOrEmpty(fromDate) && !StringUtils.isNullOrEmpty(toDate)) {
                    // When both bounds are set and compareDate returns 1 (the start date after the
                    // end date), an alert is shown and no request is sent; otherwise the search
                    // restarts at page 1.
                    if (DateUtils.compareDate(fromDate, toDate) == 1) {
                        ViewUtils.showAlertDialog(this, activity,
                                StringUtils.getString(activity, R.string.TEXT_DATE_TIME_INVALID_2), StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE), 0, null, false);
                    } else {
                        page = 1;
                        loadPromotions(true);
                    }
                } else {
                    page = 1;
                    loadPromotions(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks each date field against the pattern string resource, then parses the text and
     * rewrites it as yyyy-MM-dd in fromDate or toDate. An empty field clears its bound. A bad
     * start date shows a toast and returns before the end field is read, so toDate keeps its
     * earlier value. A bad end date shows a toast and leaves toDate unchanged.
     */
    public void validateDates() {
        Pattern p = Pattern.compile(StringUtils.getString(activity, R.string.TEXT_DATE_TIME_PATTERN));
        if (!StringUtils.isNullOrEmpty(edTN.getDateText().toString())) {
            String strTuNgay = edTN.getDateText().toString().trim();
            Matcher m = p.matcher(strTuNgay);
            if (!m.matches()) {
                activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            } else {
                try {
                    fromDate = DateUtils.formatDate(
                            DateUtils.parseDate(strTuNgay, ""),
                            "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            }
        } else {
            fromDate = "";
        }

        if (!StringUtils.isNullOrEmpty(edDN.getDateText().toString())) {
            String strDenNgay = edDN.getDateText().toString().trim();
            Matcher m = p.matcher(strDenNgay);
            if (!m.matches()) {
                activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
            } else {
                try {
                    toDate = DateUtils.formatDate(
                            DateUtils.parseDate(strDenNgay, ""),
                            "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    activity.showToastMessage(StringUtils.getString(activity, R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                }
            }
        } else {
            toDate = "";
        }
    }

    /**
     * Handles the replies to action 175 sent by loadPromotions.
     */
    @Override
    public void onDataEvent(AppMessage msg) {
        super.onDataEvent(msg);
        switch (msg.getContext().action) {
            case 175: {
                PromotionProgramList data = (PromotionProgramList) msg.getData();

                // A missing or empty reply hides the list and shows the no-result views; the total
                // is still written when a reply object exists.
                if (data == null || data.getItems() == null || data.getItems().size() <= 0) {
                    if (data != null) {
                        tvCustomerNotSale.setText("" + data.getTotal());
                    }
                    lvPromotion.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    // Whenever a reply reports a positive total, the held items are cleared and
                    // the adapter dropped, so the list is rebuilt from this reply's items;
                    // otherwise the items are appended to those already held.
                    if (data.getTotal() > 0) {
                        // khoi tao list adapter
                        promotionList.getItems().clear();
                        promotionList.setTotal(data.getTotal());
                        totalItems = data.getTotal();
                        adapter = null;
                    }
                    // This call, made before the new items are added, creates the adapter when it
                    // was just dropped.
                    updateAdapter();
                    // The adapter wraps this same list, and the notify below makes the new items
                    // show.
                    promotionList.getItems().addAll(data.getItems());
                    lvPromotion.setVisibility(View.VISIBLE);
                    tvNoResult.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                }
                updateAdapter();
                // Runs for empty and non-empty replies alike, so loading is cleared and the
                // progress dialog closed in both cases.
                firstLoad = false;
                loading = false;
                activity.closeProgressDialog();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onItemSelected3(View v, Object data) {
    }

    /**
     * Action 250 opens the chosen program: the bundle key matches the one PromotionDetailFragment
     * reads.
     */
    @Override
    public void onItemSelected2(int actionCode, View view, Object data) {
        switch (actionCode) {
            case 250: {
                PromotionProgram item = (PromotionProgram) data;
                Bundle bundle = new Bundle();
                bundle.putSerializable("INTENT_NOTE_DETAIL_OBJECT", item);
                // Keeps the current date texts so onResume can put them back and repeat the search
                // on return.
                savedStartDate = edTN.getDateText();
                savedEndDate = edDN.getDateText();
                executeAfterRequest(bundle, 250, SaleActionHandler.getInstance());
                break;
            }
            default:
                break;
        }

    }

    /**
     * Clears the date and keyword fields only; searchKeyword, fromDate and toDate keep their
     * values until the next search updates them.
     */
    public void clearFilters() {// xoa nhung gf vua search trc do
        edTN.setDateText("");
        edDN.setDateText("");

        etInputProductInfo.setText("");
    }

    /**
     * Builds an adapter only when none exists, binds it to the list, shows the held total and
     * restores any saved scroll; every call then notifies the adapter of changes.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new PromotionProgramAdapter(activity, 0, promotionList.getItems(), this);
            lvPromotion.setAdapter(adapter);
            tvCustomerNotSale.setText("" + promotionList.getTotal());
            if (listState != null) {
                lvPromotion.onRestoreInstanceState(listState);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first load, if either saved date is set, the date fields are restored and the
        // list is reloaded from page 1; before the first load, the filters are cleared.
        if (!this.firstLoad) {
            if (!StringUtils.isNullOrEmpty(savedStartDate) || !StringUtils.isNullOrEmpty(savedEndDate)) {
                edTN.setDateText(savedStartDate);
                edDN.setDateText(savedEndDate);
                page = 1;
                loadPromotions(true);
            }
        } else {
            clearFilters();
        }
    }

    @Override
    public void onErrorEvent(AppMessage msg) {
        // Clears loading so loadMore can run again. A failed next page steps page back.
        if (loading && msg.getContext().action == 175 && page > 1) {
            // Example: when a request for page 3 fails, page goes back to 2, so the next loadMore
            // asks for page 3 again.
            page--;
        }
        loading = false;
        super.onErrorEvent(msg);
    }

    @Override
    protected void receiveBroadcast(int action, Bundle bundle) {
        super.receiveBroadcast(action, bundle);
        switch (action) {
            // Action 9 resets the keyword, page, total and held items, then requests page 1 again.
            case 9: {
                etInputProductInfo.setText("");
                searchKeyword = "";
                page = 1;
                promotionList.setTotal(0);
                promotionList.getItems().clear();
                loadPromotions(true);
                break;
            }
            case 135: {//an man hinh search
                // Action 135 switches the search panel between shown and hidden.
                if (viewSearch != null) {
                    if (viewSearch.getVisibility() == View.GONE) {
                        viewSearch.setVisibility(View.VISIBLE);
                    } else {
                        viewSearch.setVisibility(View.GONE);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // Saved before the view goes away so a rebuilt adapter can return to the same scroll
        // position.
        listState = lvPromotion.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dropped so that on a recreated view updateAdapter builds a new adapter for the new
        // ListView.
        adapter = null;
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Requires an adapter to exist. Example: with totalItems 45, 20 rows shown and no pending
     * request, page goes from 1 to 2 and the next page is requested without asking for the total.
     */
    public void loadMore() {
        if (totalItems > adapter.getCount() && loading == false) {
            page++;
            loadPromotions(false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // hien thi date picker dialog len
        if (v == edTN) {
            // The picker opens only when the field itself does not consume the touch; this method
            // always returns true, consuming the event.
            if (!v.onTouchEvent(event)) {
                activity.currentDatePicker = edTN;
                activity.showDatePickerDialog(0, edTN.getDateText().toString(), true);
            }
        }
        if (v == edDN) {
            if (!v.onTouchEvent(event)) {
                activity.currentDatePicker = edDN;
                activity.showDatePickerDialog(0, edDN.getDateText().toString(), true);
            }
        }
        return true;
    }
}
