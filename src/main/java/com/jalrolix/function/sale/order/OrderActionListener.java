/*
 * Shows the signed-in staff member's sale orders as a list that can be filtered and paged, and
 * lets each row be opened, deleted or returned. Filters come from the customer text box, the date
 * box and the status spinner. searchOrders packs them into a Bundle and sends action 107 through
 * SaleActionHandler, 20 rows at a time. Replies arrive in onDataEvent, which appends them to
 * orderData and redraws the list through reloadList. Delete (112) and return (217) first show a
 * confirm dialog. Once the request succeeds, the row is dropped and page 0 is fetched again.
 * Broadcasts can also force a reload, toggle the search panel or update each row's sync state.
 */
package com.jalrolix.function.sale.order;

import android.app.Activity;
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

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.OrderItem;
import com.jalrolix.function.dto.view.OrderListData;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.view.SalesPersonActivity;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own listener for the buttons, the date box, the spinner, paging and row
 * actions, so almost every callback ends in onItemSelected2 or searchOrders.
 */
public class OrderActionListener extends BaseFragment implements OnClickListener, OnTouchListener,
        OnItemSelectedListener, PageSelectListener, ItemClickListener {
    /**
     * These are the action codes given to the confirm dialogs. Only the agree codes are handled: 4
     * and 7 are also the case values that perform the delete and the return in onItemSelected2.
     */
    private static final int AGREE_DELETE_CODE = 4;
    private static final int DENY_DELETE_CODE = 5;
    private static final int AGREE_RETURN_CODE = 7;
    private static final int DENY_RETURN_CODE = 8;
    public ListView lvOrder;
    /**
     * Each status value is sent as text in INTENT_FIND_ORDER_STATUS. STATUS_ALL (-1) is the value
     * used when no single status is picked.
     */
    public static final int STATUS_ALL = -1;
    public static final int STATUS_NOT_SENT = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_NEED_UPDATE = 3;
    public static final int STATUS_WRONG = 4;
    public static final int STATUS_OVERDATE = 5;
    public static final int STATUS_RETURNED = 6;

    /**
     * These are spinner positions, not statuses. onItemSelected turns position p into status p -
     * 1, for example STATE_TWO into STATUS_WAITING.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_SIX = 6;

    public static final String TAG = OrderActionListener.class.getName();

    /**
     * Set in onAttach. It is needed before initViews runs, because the spinner adapter, the header
     * inflater and every dialog use it.
     */
    private SalesPersonActivity parentActivity;

    private TextView tvNotChecked;
    private Spinner spinnerState;

    private View rootView;

    private DMSEditTextClearable edCustomerInfo;
    private DMSEditTextDatePicker edTN;
    private LinearLayout llNoResult;
    private LinearLayout viewSearch;
    /**
     * customerInfoFilter and orderDate are snapshots taken by readSearchInput. searchOrders reads
     * these fields rather than the widgets, so typing alone changes nothing until the next search.
     */
    private String customerInfoFilter;
    private String orderDate;
    private OrderListAdapter orderAdapter;

    private SwipeRefreshLayout srlListOrder;

    private DMSButtonWhite btSearch;
    private DMSButtonWhite llClose;
    private Button btSearchButton;

    private AbstractAlertDialog dialog;
    private ReturnRefundView promotionInfoLayout;
    private boolean isRefresh;

    /**
     * Set while a next-page request is in flight. It blocks duplicate paging requests and lets
     * onErrorEvent undo the page step.
     */
    public boolean isLoadingMore;

    /**
     * One code serves two purposes: the action code of the ReturnRefundView button and the
     * broadcast that forces a full reload.
     */
    private final int reloadCode = 9;

    /**
     * Holds every row loaded so far plus the server totals. The adapter is built over its items
     * list.
     */
    private OrderListData orderData = new OrderListData();
    /**
     * The order must match the spinner positions used in onItemSelected: index 0 is "all" and
     * index 7 is the returned orders.
     */
    private String stateNames[] = {DateUtils.getString(R.string.ALL),
            DateUtils.getString(R.string.TEXT_ORDER_NOT_SEND), DateUtils.getString(R.string.TEXT_WAITING_PROCESS),
            DateUtils.getString(R.string.TEXT_SUCCESS), DateUtils.getString(R.string.TEXT_NEEDED_UPDATE),
            DateUtils.getString(R.string.TEXT_ORDER_WRONG), DateUtils.getString(R.string.TEXT_OVERDATE_NOT_APROVE),
            DateUtils.getString(R.string.TEXT_RETURN_ORDER)};
    /**
     * The status filter sent with every search. It starts as STATUS_ALL.
     */
    private int stateCode = STATUS_ALL;
    /**
     * The last spinner position acted on. It lets onItemSelected ignore a repeat of the same
     * position.
     */
    private int stateOld = 0;
    private boolean isFirst = true;
    /**
     * Sent as INTENT_GET_LIST_LOG. It is true for the first load and for reload broadcasts, and it
     * is cleared once a list reply arrives.
     */
    private boolean isGetLog = false;
    /**
     * The zero-based index of the last page requested. It is shared by searchOrders, paging,
     * onDataEvent and onErrorEvent.
     */
    private int page = 1;

    /**
     * Creates the fragment with the type stored under the "index" argument.
     */
    public static OrderActionListener newInstance(int type) {
        OrderActionListener f = new OrderActionListener();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", type);
        f.setArguments(args);
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews, because addHeaderView (its first step) looks up
        // llHeader inside it.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.od_layout_list_order, null);
        rootView = v;
        // The view handed back to the framework is the one returned by the base class for v, not v
        // itself.
        View view = super.onCreateView(inflater, v, savedInstanceState);
        initViews(v);
        setTitle(DateUtils.getString(R.string.TITLE_MODULE_LIST_ORDER));
        // On a first creation the filters get today's date, an empty customer box and "all".
        // Otherwise any rows left in the adapter are cleared before the new load.
        if (isFirst) {
            orderDate = DateUtils.getCurrentDate("dd/MM/yyyy");
            edTN.setDateText(orderDate);
            edCustomerInfo.setText("");
            spinnerState.setSelection(0);
        } else {
            if (orderAdapter != null) {
                if (orderAdapter.items != null) {
                    orderAdapter.items.clear();
                }
            }
        }
        // The first load asks for the log. resetSearch then sets stateCode to STATUS_ALL and page
        // to 0 before page 0 is requested.
        isGetLog = true;
        resetSearch();
        searchOrders(0);
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after the framework restores widget state, so restored date, text and spinner
        // values are overwritten with the defaults. No search is sent from here.
        super.onViewStateRestored(savedInstanceState);
        orderDate = DateUtils.getCurrentDate("dd/MM/yyyy");
        edTN.setDateText(orderDate);
        edCustomerInfo.setText("");
        spinnerState.setSelection(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View v) {
        addHeaderView();
        llNoResult = (LinearLayout) v.findViewById(R.id.llNoResult);
        viewSearch = (LinearLayout) v.findViewById(R.id.viewSearch);
        btSearch = (DMSButtonWhite) v.findViewById(R.id.ll_search);
        llClose = (DMSButtonWhite) v.findViewById(R.id.ll_close);
        edCustomerInfo = (DMSEditTextClearable) v.findViewById(R.id.edCustomerInfo);
        edTN = (DMSEditTextDatePicker) v.findViewById(R.id.edTN);
        edTN.setOnTouchListener(this);
        edTN.setHint(R.string.TEXT_ORDER_DATE);
        // Tapping the date icon hides the keyboard and opens the activity's picker. The picker is
        // told that edTN is the field to fill.
        edTN.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

            @Override
            public void onDatePickerClick(View v) {
                ViewUtils.hideKeyboard(getActivity(), edTN);
                parentActivity.currentDatePicker = edTN;
                parentActivity.showDatePickerDialog(0, edTN.getDateText().toString(), true);
            }

            @Override
            public void setClickListener(OnClickListener clickListener) {
            }
        });

        spinnerState = (Spinner) v.findViewById(R.id.spinnerState);
        spinnerState.setOnItemSelectedListener(this);

        // The spinner labels come from stateNames, so their positions line up with the cases in
        // onItemSelected.
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(parentActivity,
                R.layout.layout_item_spinner, stateNames);

        stateAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
        spinnerState.setAdapter(stateAdapter);

        btSearchButton = (Button) v.findViewById(R.id.btSearch);
        btSearch.setOnClickListener(this);

        tvNotChecked = (TextView) v.findViewById(R.id.tvNotChecked);
        lvOrder = (ListView) v.findViewById(R.id.lvOrder);

        srlListOrder = (SwipeRefreshLayout) v.findViewById(R.id.srl_list_order);

        srlListOrder.setProgressViewOffset(false, 0, 200);

        srlListOrder.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends no request. After 1.5 seconds it only redraws the rows
                // already held and then stops the spinner.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        reloadList();
                        srlListOrder.setRefreshing(false);
                    }
                }, 1500);
            }
        });

        setListView(lvOrder);

        // Hooks the keyboard search action of the customer box to this fragment.
        DateUtils.setSearchActionListener(edCustomerInfo, this);

        llClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.hideKeyboard(getActivity());
                viewSearch.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is not a SalesPersonActivity, the error is logged and parentActivity stays
        // null.
        try {
            parentActivity = (SalesPersonActivity) activity;
        } catch (Exception e) {
            com.jalrolix.common.util.LogUtils.logException(e);
        }
    }

    /**
     * Builds the adapter over orderData.items on first use or after it was set to null, then
     * always tells it to redraw.
     */
    private void reloadList() {
        if (orderAdapter == null) {
            orderAdapter = new OrderListAdapter(parentActivity, orderData.items, this);
            lvOrder.setAdapter(orderAdapter);
        }
        orderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Clears the adapter's rows and drops the adapter, so a recreated view gets a new one from
        // reloadList.
        if (orderAdapter != null) {
            orderAdapter.items.clear();
            orderAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDataEvent(AppMessage msg) {
        // 107 is a list reply, 112 a finished delete and 217 a finished return. Other codes go to
        // the base class.
        switch (msg.getContext().action) {
            case 107: { // order list loaded
                isGetLog = false;
                OrderListData data = (OrderListData) msg.getData();
                if (data != null) {
                    if (orderData != null) {
                        // A page-0 reply replaces the list: old rows are cleared and the adapter
                        // is set to null so reloadList rebuilds it. Later pages are appended.
                        if (page == 0) {
                            orderData.items.clear();
                            orderAdapter = null;
                        }
                        orderData.items.addAll(data.items);
                        // The total is only taken when the reply's total is positive. A reply with
                        // total 0 keeps the earlier total, which paging compares against the row
                        // count.
                        if (data.total > 0) {
                            orderData.total = data.total;
                        }
                        orderData.notSentCount = data.notSentCount;
                    }
                    isLoadingMore = false;
                    if (parentActivity != null) {
                        parentActivity.showMessage(data.message);
                        parentActivity.requestMenuConfig();
                    }
                    if (orderData != null) {
                        tvNotChecked.setText(DateUtils.getFormattedString(R.string.TEXT_X_ORDER_NOT_SEND, orderData.notSentCount + ""));
                    }
                    reloadList();
                    // The empty or list view is chosen from the row count after the merge.
                    updateListVisibility(lvOrder, orderData.items.size());
                }
                break;
            }
            case 112: { // order deleted
                // Only the first row with the same saleOrderId is removed from orderData.
                OrderItem item = (OrderItem) msg.getData();
                for (int i = 0; i < orderData.getItems().size(); i++) {
                    if (item.saleOrder.saleOrderId == orderData.getItems().get(i).saleOrder.saleOrderId) {
                        orderData.getItems().remove(i);
                        break;
                    }
                }
                // Broadcast 119 carries the id of the removed order to other listeners.
                Bundle b = new Bundle();
                b.putLong("INTENT_SALE_ORDER_ID", item.saleOrder.saleOrderId);
                ((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext()).broadcastAction(119, b);

                orderAdapter.removeItemById(item.saleOrder.saleOrderId);
                // After the removal the list is reloaded from page 0, so the paging offsets match
                // the server again.
                page = 0;
                orderAdapter.items.clear();
                searchOrders(0);
                parentActivity.requestMenuConfig();
                parentActivity.showToastMessage((CharSequence) DateUtils.getString(R.string.TEXT_DELETE_ORDER_SUCCESS));
                break;
            }
            case 217: { // order returned
                // Same steps as the delete case, with the return success message.
                OrderItem item = (OrderItem) msg.getData();
                for (int i = 0; i < orderData.getItems().size(); i++) {
                    if (item.saleOrder.saleOrderId == orderData.getItems().get(i).saleOrder.saleOrderId) {
                        orderData.getItems().remove(i);
                        break;
                    }
                }
                Bundle b = new Bundle();
                b.putLong("INTENT_SALE_ORDER_ID", item.saleOrder.saleOrderId);
                ((GlobalBaseActivity) GlobalInfo.getInstance().getActivityContext()).broadcastAction(119, b);

                orderAdapter.removeItemById(item.saleOrder.saleOrderId);
                page = 0;
                orderAdapter.items.clear();
                searchOrders(0);
                parentActivity.requestMenuConfig();
                parentActivity.showToastMessage((CharSequence) DateUtils.getString(R.string.TEXT_SUCCESS_RETURN_ORDER));
                break;
            }
            default:
                super.onDataEvent(msg);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage msg) {
        // If a next-page request fails, page steps back by one, so the next scroll asks for the
        // same page again. For example, a failure while loading page 3 leaves page at 2.
        if (isLoadingMore && msg.getContext().action == 107 && page > 0) {
            page--;
        }
        isLoadingMore = false;
        super.onErrorEvent(msg);
    }

    @Override
    public void onClick(View v) {
        // The search button reads the current filters and always starts again at page 0.
        if (v == btSearch) {
            ViewUtils.hideKeyboard(parentActivity, edCustomerInfo);
            readSearchInput();
            searchOrders(0);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Also resets page to 0, so any search that follows starts from the first page.
     */
    private void readSearchInput() {
        customerInfoFilter = edCustomerInfo.getText().toString().trim();
        orderDate = edTN.getDateText().toString().trim();
        page = 0;
    }

    /**
     * Restores the default filters: empty customer text, today's date and "all". It then copies
     * them into the filter fields through readSearchInput.
     */
    private void resetSearch() {
        edCustomerInfo.getText().clear();
        orderDate = DateUtils.getCurrentDate("dd/MM/yyyy");
        edTN.setDateText(orderDate);
        // stateOld is set to 0 before the spinner, so the selection callback sees no change and
        // does not send a second search.
        stateOld = 0;
        spinnerState.setSelection(stateOld);
        stateCode = STATUS_ALL;
        readSearchInput();
    }

    private void searchOrders(int page) {
        // The expected date format comes from a string resource. The same text is also shown as
        // the error toast when the date does not match.
        Pattern pat = Pattern.compile(DateUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));

        Bundle data = new Bundle();

        data.putString("INTENT_FIND_ORDER_STAFFID", Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        data.putString("INTENT_FIND_ORDER_SHOP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);

        if (!StringUtils.isNullOrEmpty(orderDate)) {
            String date = orderDate;
            Matcher mat = pat.matcher(date);
            // A date that does not match the pattern stops the search before any request is sent.
            if (!mat.matches()) {
                parentActivity.showToastMessage((CharSequence) DateUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
                return;
            } else {
                try {
                    // The entered date is parsed and sent as yyyy-MM-dd under TO_DATE. A parse
                    // failure shows a toast and sends nothing.
                    data.putString("TO_DATE", DateUtils.formatDate(DateUtils.parseDate(date, ""), "yyyy-MM-dd"));
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    parentActivity.showToastMessage((CharSequence) DateUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            }
        }

        if (!StringUtils.isNullOrEmpty(customerInfoFilter)) {
            data.putString("intentFindOrderCustomerInfo", customerInfoFilter);
        }

        // stateCode is sent as text, for example "-1" when the filter is "all".
        data.putString("INTENT_FIND_ORDER_STATUS", Integer.toString(stateCode));
        // 20 orders per page
        String strLimit = " limit " + (page * 20) + ",20";

        // The page is kept for paging and error rollback. The limit text is the offset and size,
        // for example page 2 gives " limit 40,20".
        this.page = page;
        data.putString("page", strLimit);
        data.putBoolean("INTENT_GET_LIST_LOG", isGetLog);
        // A progress dialog is shown before the request. Action 107 brings the reply back to
        // onDataEvent or onErrorEvent.
        parentActivity.showProgressDialog(getString(R.string.loading));
        executeRequest(data, 107, SaleActionHandler.getInstance());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only a position that differs from stateOld sends a new search, so selecting the same
        // position again does nothing.
        if (parent == spinnerState && position != stateOld) {
            stateOld = position;
            // Each case sets stateCode to position - 1: 0 gives STATUS_ALL (-1), 1 gives
            // STATUS_NOT_SENT (0), 7 gives STATUS_RETURNED (6). Any other position falls back to
            // STATUS_ALL.
            switch (position) {
                case STATE_TWO:
                    stateCode = STATUS_WAITING;
                    break;
                case STATE_THREE:
                    stateCode = STATUS_SUCCESS;
                    break;
                case 4:
                    stateCode = STATUS_NEED_UPDATE;
                    break;

                case 5:
                    stateCode = STATUS_WRONG;
                    break;
                case 6:
                    stateCode = STATUS_OVERDATE;
                    break;
                case 7:
                    stateCode = STATUS_RETURNED;
                    break;
                case STATE_ONE:
                    stateCode = STATUS_NOT_SENT;
                    break;
                case 0:
                    stateCode = STATUS_ALL;
                    break;
                default:
                    stateCode = STATUS_ALL;
                    break;

            }
            // Goes through the button handler, so the text and date fields are read again and page
            // resets to 0.
            onClick(btSearch);
        }
    }

    @Override
    public void onItemSelected3(View v, Object data) {
        if (orderData != null) {
            // The next page is only requested while fewer rows are held than the server total and
            // no page request is in flight. For example, with 40 rows of 55, page 1 becomes page
            // 2.
            if (orderData.items.size() < orderData.total && !isLoadingMore) {
                page++;
                isLoadingMore = true;
                searchOrders(page);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected2(int code, View view, Object data) {
        // The row codes are: 1 opens the detail, 2 shows the refund dialog, 3 asks before
        // deleting, 6 asks before returning, 9 comes from the refund dialog and 133 searches
        // again. 4 and 7 are the confirmed delete and return, arriving through onItemClick.
        OrderItem ioi = (OrderItem) data;
        switch (code) {
            case 1: { // open order detail
                CustomerDto c = ioi.customer;
                openOrderDetail(String.valueOf(ioi.getOrderId()), c, ioi.saleOrder.type, ioi.saleOrder.staffOwnerId);
                break;
            }
            case 2: {
                showNotification(ioi);
                break;
            }
            case 3: { // ask before deleting
                ViewUtils.showConfirmDialog(this, parentActivity,
                        DateUtils.getString(R.string.TEXT_CONFIRM_DELETE_ORDER),
                        DateUtils.getString(R.string.TEXT_AGREE), AGREE_DELETE_CODE,
                        DateUtils.getString(R.string.TEXT_DENY), DENY_DELETE_CODE, data);
                break;
            }
            // Reached when the delete confirm dialog's agree answer comes back through
            // onItemClick.
            case AGREE_DELETE_CODE: {
                deleteOrder((OrderItem) data);
                break;
            }
            case 6: { // ask before returning
                ViewUtils.showConfirmDialog(this, parentActivity,
                        DateUtils.getString(R.string.TEXT_CONFIRM_RETURN_ORDER),
                        DateUtils.getString(R.string.TEXT_AGREE), AGREE_RETURN_CODE,
                        DateUtils.getString(R.string.TEXT_DENY), DENY_RETURN_CODE, data);
                break;
            }
            // A confirmed return marks refundState as 3 on the item before it is sent.
            case AGREE_RETURN_CODE: {
                OrderItem item = (OrderItem) data;
                item.saleOrder.refundState = 3;
                returnOrder(item);
                break;
            }
            // Raised by the ReturnRefundView built in showNotification, so dialog is expected to
            // exist here. The return is sent without changing refundState.
            case reloadCode: {
                returnOrder((OrderItem) data);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            }
            // Re-runs the current search from page 0. Control then falls into the default case,
            // which does nothing.
            case 133: {
                onClick(btSearch);
            }
            default:
                break;
        }
        // After the switch, every code is also passed on to the base class's onItemClick.
        super.onItemClick(code, view, data);
    }

    /**
     * The dialog and its ReturnRefundView are built once and reused. Later calls only swap in the
     * new item and show it if it is hidden.
     */
    private void showNotification(OrderItem item) {
        if (dialog == null) {
            promotionInfoLayout = new ReturnRefundView(parentActivity);
            promotionInfoLayout.setListener(this);
            promotionInfoLayout.setActionCode(reloadCode);
            dialog = new AbstractAlertDialog(parentActivity, this,
                    DateUtils.getString(R.string.TEXT_NOTIFICATION), -1, -2);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setMainView(promotionInfoLayout.getContentView());
        }
        promotionInfoLayout.setData(item);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Sends the whole item for deletion. The 112 reply is handled in onDataEvent, and a null item
     * sends nothing.
     */
    private void deleteOrder(OrderItem item) {
        if (item != null) {
            parentActivity.showProgressDialog(getString(R.string.loading), false);

            Bundle data = new Bundle();
            data.putSerializable("INTENT_SALE_ORDER", item);

            executeRequest(data, 112, SaleActionHandler.getInstance());
        }
    }

    /**
     * Sends the item with its order id, shop, staff and refund type 1 as action 217. The reply
     * lands in onDataEvent.
     */
    private void returnOrder(OrderItem o) {
        if (o != null) {
            parentActivity.showProgressDialog(getString(R.string.loading), false);

            Bundle data = new Bundle();
            data.putSerializable("INTENT_SALE_ORDER", o);
            data.putString("ORDER", String.valueOf(o.saleOrder.saleOrderId));
            data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
            data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
            data.putInt("refundType", 1);
            executeRequest(data, 217, SaleActionHandler.getInstance());
        }
    }

    /**
     * Asks the activity to open the customer screen, as action 42, for the given id.
     */
    public void openCustomer(long customerId) {
        Bundle data = new Bundle();
        data.putString("CUSTOMER_ID", String.valueOf(customerId));
        executeAfterRequest(data, 42, SaleActionHandler.getInstance());
    }

    /**
     * Passes the order id, customer details, order type and owner to action 47, which opens the
     * order detail. The customer must not be null.
     */
    private void openOrderDetail(String orderId, CustomerDto customer, int orderType, int staffOwnerId) {
        Bundle data = new Bundle();
        data.putString("INTENT_ORDER_ID", orderId);
        data.putString("INTENT_CUSTOMER_ID", String.valueOf(customer.customerId));

        data.putString("customerCode", customer.customerCode);
        data.putString("INTENT_CUSTOMER_ADDRESS", customer.getAddress());
        data.putString("CUSTOMER_NAME", customer.getCustomerName());
        // The price type is taken from the customerTypeId field, and the customer type from
        // getCustomerTypeId().
        data.putInt("INTENT_CUSTOMER_PRICE_TYPE_ID", customer.customerTypeId);
        data.putInt("INTENT_CUSTOMER_TYPE_ID", customer.getCustomerTypeId());
        data.putInt("type", orderType);
        data.putInt("staffOwnerId", staffOwnerId);
        data.putString("INTENT_IS_OR", "1");
        executeAfterRequest(data, 47, SaleActionHandler.getInstance());
    }

    @Override
    public void onItemClick(int actionCode, View viewCliked, Object modelData) {
        // the confirm dialogs answer here; their agree codes are handled with the rows' actions
        if (actionCode == AGREE_DELETE_CODE || actionCode == AGREE_RETURN_CODE) {
            onItemSelected2(actionCode, viewCliked, modelData);
        }
    }

    @Override
    public void receiveBroadcast(int actionCode, Bundle bundleData) {
        switch (actionCode) {
            // A reload broadcast resets the filters and asks again for page 0 with the log. It is
            // ignored while the fragment is not visible.
            case reloadCode: {
                if (isVisible()) {
                    resetSearch();
                    isGetLog = true;
                    searchOrders(0);
                }
                break;
            }
            // In either config branch, the search panel found in rootView flips between GONE and
            // VISIBLE.
            case 135: // toggle the search panel
                if (AppConfig.isMockEnabled()) {
                    View viewSearch2 = rootView.findViewById(R.id.viewSearch);
                    if (viewSearch2 != null) {
                        if (viewSearch2.getVisibility() == View.GONE) {
                            viewSearch2.setVisibility(View.VISIBLE);
                        } else {
                            viewSearch2.setVisibility(View.GONE);
                        }
                    }
                } else {
                    View viewSearch = rootView.findViewById(R.id.viewSearch);
                    if (viewSearch != null) {
                        if (viewSearch.getVisibility() == View.GONE) {
                            viewSearch.setVisibility(View.VISIBLE);
                        } else {
                            viewSearch.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Copies sync results onto the matching rows, then redraws.
            case 28: {
                ArrayList<SyncRecord> syncRecordList = (ArrayList<SyncRecord>) bundleData.getSerializable("INTENT_DATA");
                // order != 2 mới cho đổi trạng thái
                if (syncRecordList != null && orderData != null) {
                    for (OrderItem ioi : orderData.getItems()) {
                        for (SyncRecord record : syncRecordList) {
                            long objectId = ioi.saleOrder.saleOrderId;
                            // Record ids are parsed as longs and compared with each row's
                            // saleOrderId. statusValue must be an integer string.
                            if (objectId == Long.valueOf(record.objectId) && !"2".equals(String.valueOf(ioi.saleOrder.synState))) {
                                ioi.saleOrder.synState = Integer.parseInt(record.statusValue);
                            }
                        }
                    }
                }
                // The list is redrawn even when no record list was supplied.
                reloadList();
                break;
            }
            default: {
                super.receiveBroadcast(actionCode, bundleData);
                break;
            }
        }
    }

    /**
     * The extra header is only added when mock mode is on. It needs rootView and parentActivity to
     * be set already.
     */
    public void addHeaderView() {
        if (AppConfig.isMockEnabled()) {
            LayoutInflater mInflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View header = mInflater.inflate(R.layout.od_layout_list_order_header, null);
            LinearLayout llHeader = (LinearLayout) rootView.findViewById(R.id.llHeader);
            llHeader.addView(header);
        }
    }

    /**
     * A positive total shows the list and hides the no-result view. Zero or less does the
     * opposite. Nothing happens before llNoResult is found.
     */
    void toggleEmptyView(int total, ListView listView) {
        if (llNoResult == null) {
            return;
        }

        if (total > 0) {
            llNoResult.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            llNoResult.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    /**
     * Every touch on the date box is consumed, because this always returns true. The picker opens
     * only when the box itself does not handle the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == edTN && !v.onTouchEvent(event)) {
            parentActivity.currentDatePicker = edTN;
            parentActivity.showDatePickerDialog(0, edTN.getDateText().toString(), true);
        }
        return true;
    }
}
