/*
 * Shows one customer's details and recent sales and notes in a single ListView, with everything
 * above the note rows added as header views. onCreateView finds or inflates the detail views and
 * sends request 54. The reply, handled in onDataEvent, becomes customerInfo and is bound into the
 * headers by bindCustomerInfo; when feedback is allowed, that step then requests the note page
 * with action 96, whose items feed the list's adapter. Headers added during binding are kept in
 * headerViews so a reload removes them before adding new ones. The sales-history dialog, the
 * problem-detail dialog and their replies (216, 209) share the same onDataEvent switch.
 */
package com.jalrolix.function.sale.order;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.DbItem;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.CustomerView;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.dto.view.ReportData;
import com.jalrolix.function.dto.view.SalesHistory;
import com.jalrolix.function.sale.customer.CustomerAmountView;
import com.jalrolix.function.sale.customer.ExtraAttributeContainer;
import com.jalrolix.function.sale.customer.LastOrderRow;
import com.jalrolix.function.sale.customer.SalesHistoryRow;
import com.jalrolix.function.sale.followproblem.FollowNoteListAdapter.ActionCallback;
import com.jalrolix.function.sale.followproblem.ProblemDetailView;
import com.jalrolix.function.sale.order.SaleHistoryView.SaleHistoryListener;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Man hinh thong tin khach hang
 *
 */
public class CustomerInfoFragment extends BaseFragment implements OnClickListener, PageSelectListener, ActionCallback, SaleHistoryListener, SaleHistoryLoader {
    public static final int REQUEST_ADD_NOTE = 5;

    public static final int REQUEST_DEFAULT = 1;

    /**
     * getName() returns the fully qualified class name, so the tag includes the package.
     */
    public static final String TAG = CustomerInfoFragment.class.getName();

    /**
     * The first three codes are passed to ProblemDetailView in showProblemDialog.
     * TYPE_PROBLEM_ACTION is set as that view's position and is the id onItemClick treats as a
     * picture request.
     */
    private static final int TYPE_NOTE_LIST = 2;
    private static final int TYPE_PROBLEM_SPINNER = 3;
    private static final int TYPE_PROBLEM_ITEM = 4;
    private static final int TYPE_PROBLEM_ACTION = 7;

    /**
     * In mock mode these views come from the fragment layout in initViews; otherwise
     * createDetailHeader fills them. bindCustomerInfo writes them, so they must be assigned before
     * the reply to request 54 arrives.
     */
    private TextView typeView;
    private TextView codeNameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView debitView;
    private LinearLayout debitLayout;
    private TextView noDataView;
    private TextView salesDateView;
    private TextView salesMoreView;

    /**
     * Both title views are built in code rather than inflated, and are added as list headers on
     * every bind.
     */
    private TextView orderTitleView;
    private TextView noteTitleView;
    private Button addNoteButton;
    private Button locationButton;
    private Button editButton;
    private ImageView phoneButton;

    /**
     * When false, a reply with action 96 replaces the items in problemPage; when true, its items
     * are appended to them.
     */
    boolean appendMode;
    /**
     * Created either in refreshProblemList over problemPage.items or, when feedback is not
     * allowed, in bindCustomerInfo over an empty list. It is set on listView only if the list has
     * no adapter yet.
     */
    private com.jalrolix.function.sale.followproblem.FollowNoteListAdapter problemAdapter;

    /**
     * Read from the "CUSTOMER_ID" argument and sent with every request about this customer.
     */
    String customerId;
    /**
     * Bundle.getLong returns 0 when "ROUTING_ID" is absent, so a missing argument becomes 0.
     */
    long routingId;

    /**
     * One ListView holds every section: the detail block, attributes, amounts, orders and history
     * as header views, and the problem notes as adapter rows.
     */
    ListView listView;
    ArrayList<DbItem> dbItems;

    /**
     * Set to true before each action that opens another screen (map, edit, note) and to false once
     * the customer reply has been bound.
     */
    private boolean reloadOnResume = true;
    private FloatingActionButton relocateButton;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton phoneFab;
    private FloatingActionButton mapFab;
    private FloatingActionButton editFab;
    private FloatingActionButton noteFab;


    /**
     * The first reply with action 96 is kept as this object; later replies only change its items
     * list.
     */
    public com.jalrolix.function.dto.view.NoteListDto problemPage;

    /**
     * Assigned in initViews, then replaced by the view of the same id in the detail header when
     * mock mode is off, because createDetailHeader runs after initViews.
     */
    LinearLayout noResultLayout;

    /**
     * Starts as an empty CustomerView and is replaced wholesale by the reply with action 54.
     */
    com.jalrolix.function.dto.view.CustomerView customerInfo = new com.jalrolix.function.dto.view.CustomerView();
    /**
     * Records every header added by bindCustomerInfo and every no-data header. Without it, each
     * rebind would stack a second copy of every section. The detail header from createDetailHeader
     * is never recorded, so it survives rebinds.
     */
    private ArrayList<View> headerViews;

    /**
     * Total reported by the last note-page reply; getTotalSize returns it to the adapter's paging
     * callback.
     */
    private int totalCount;

    private boolean loading;
    private int pageState;

    // history dialog
    private AbstractAlertDialog historyDialog;
    /**
     * Created lazily together with historyDialog in showSaleHistory. requestSalesHistory reads its
     * date filters, so it must exist before that request is made.
     */
    private SaleHistoryView historyAdapter;
    private SaleHistoryView listAdapter;
    /**
     * The dialog and its ProblemDetailView are created together on first use and reused after
     * that. selectedProblem holds the item chosen in onItemSelected2 until its detail reply (209)
     * arrives.
     */
    AbstractAlertDialog problemDialog;
    ProblemDetailView problemController;
    FeedbackDto selectedProblem;


    /**
     * Tao moi fragment voi tham so truyen vao
     */
    public static CustomerInfoFragment newInstance(Bundle bundle) {
        // onCreate expects the bundle to carry "CUSTOMER_ID" as a string and "ROUTING_ID" as a
        // long.
        CustomerInfoFragment fragment = new CustomerInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Init view
     */
    private void initViews(View v) {
        // Text, colour, size and bold face are common to both modes. The non-mock branch below
        // then overrides the height, gravity, background and padding.
        orderTitleView = new TextView(activity);
        orderTitleView.setText(StringUtils.getString(activity, R.string.TEXT_LIST_ORDER));
        orderTitleView.setTextColor(DateUtils.getColor(R.color.BLACK));
        orderTitleView.setTextSize(16);
        orderTitleView.setBackgroundColor(BitmapUtil.getColor2(R.color.BG_FRAGMENT));
        orderTitleView.setTypeface(null, Typeface.BOLD);

        // In mock mode the detail views and buttons are part of the fragment layout itself.
        // Otherwise these fields stay unset until createDetailHeader runs from onCreateView.
        if (AppConfig.isMockEnabled()) {
            phoneView = (TextView) v.findViewById(R.id.tvCustomerPhone);
            phoneView.setOnClickListener(this);

            codeNameView = (TextView) v.findViewById(R.id.tvCustomerCodeName);

            addressView = (TextView) v.findViewById(R.id.tvCustomerAddress);

            debitView = (TextView) v.findViewById(R.id.tvCustomerDebit);

            debitLayout = (LinearLayout) v.findViewById(R.id.llCustomerDebit);

            locationButton = (Button) v.findViewById(R.id.btLocation);
            locationButton.setOnClickListener(this);

            editButton = (Button) v.findViewById(R.id.btEdit);
            editButton.setOnClickListener(this);

            typeView = (TextView) v.findViewById(R.id.tvCustomerType);

            phoneButton = (ImageView) v.findViewById(R.id.mBtnPhone);
            // Opens the dialer with the customer's number, doing nothing when the number is empty.
            // It acts like the tvCustomerPhone case in onClick.
            phoneButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String callPhoneNo = customerInfo.getCustomer().getPhone();
                    if (!StringUtils.isNullOrEmpty(callPhoneNo)) {
                        // Uri.fromParts builds a tel: URI; ACTION_DIAL opens the dialer with the
                        // number filled in but does not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", callPhoneNo, null));
                        startActivity(intent);
                    }
                }
            });
        } else {
            // Outside mock mode the title gets a fixed height from dimens and vertically centred
            // text, matching the note title below.
            orderTitleView.setHeight(getResources().getDimensionPixelSize(R.dimen.height_title_detail_customer));
            orderTitleView.setGravity(Gravity.CENTER_VERTICAL);
            orderTitleView.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_TEXT_TILE_INFOR_SALE));
            orderTitleView.setPadding(getResources().getDimensionPixelSize(R.dimen.padding), 0, 0, 0);
        }


        // List view for customer info + list order + followNoteRows + history table + problems
        listView = (ListView) v.findViewById(R.id.listFollowProblem);

        noteTitleView = new TextView(activity);
        noteTitleView.setText(StringUtils.getString(activity, R.string.TEXT_LIST_NOTE));
        noteTitleView.setBackgroundColor(DateUtils.getColor(R.color.BG_FRAGMENT));
        noteTitleView.setTextSize(16);
        noteTitleView.setTextColor(DateUtils.getColor(R.color.BLACK));
        noteTitleView.setTypeface(null, Typeface.BOLD);
        // The left padding is converted from 5 dp to pixels, while the top padding of 15 is in raw
        // pixels.
        noteTitleView.setPadding(ViewUtils.dpToPx(5), 15, 0, 0);

        // The add-note button exists only in mock mode and is hidden when feedback is not allowed
        // (flag 0). Outside mock mode, noteFab has this role and its visibility is set when the
        // menu opens.
        if (AppConfig.isMockEnabled()) {
            addNoteButton = (Button) v.findViewById(R.id.btAddNote);
            addNoteButton.setOnClickListener(this);
            if (GlobalInfo.getInstance().getFeedbackAllowed() == 0) {
                addNoteButton.setVisibility(View.GONE);
            }
        } else {
            noteTitleView.setHeight(getResources().getDimensionPixelSize(R.dimen.height_title_detail_customer));
            noteTitleView.setPadding(getResources().getDimensionPixelSize(R.dimen.padding), 0, 0, 0);
            noteTitleView.setGravity(Gravity.CENTER_VERTICAL);
            noteTitleView.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_TEXT_TILE_INFOR_SALE));
        }

        noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the fragment is built without newInstance; customerId then
        // stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            customerId = bundle.getString("CUSTOMER_ID");
            routingId = bundle.getLong("ROUTING_ID");

            DebugLog.logInfo("Customer", "Customer code : " + customerId);
        }

        // Created here, before any reply can be bound, because bindCustomerInfo iterates and
        // clears this list.
        headerViews = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by BaseFragment.onCreateView, which is given the inflated layout as
        // container, is the one searched by initViews and returned.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.od_layout_customer_info_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);

        setTitle(R.string.TITLE_CUSTOMER_INFO_VIEW);

        // initViews assigns listView, which the header call below needs. Both run before
        // setAddress, so the views exist when the reply is bound.
        initViews(view);
        if (!AppConfig.isMockEnabled()) {
            View detailHeader = createDetailHeader(inflater);
            // Added before any other header, so the customer block stays at the top of the list.
            // It is kept out of headerViews, so rebinding never removes it.
            listView.addHeaderView(detailHeader);
        }

        // Makes the first note-page reply replace rather than append.
        appendMode = false;
        // The progress dialog opened here is closed in onDataEvent case 54 after the customer is
        // bound.
        activity.showProgressDialog();
        setAddress(customerId);

        // Visit controls appear only when ordering is allowed (flag 1) and the profile has a visit
        // session that is active.
        if (GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
            UserSession session = GlobalInfo.getInstance().getProfile().getVisitSession();
            if (session != null) {
                if (session.isActive()) {
                    activity.showVisitControls();
                }
            }
        }
        if (!AppConfig.isMockEnabled()) {
            initFabMenu(view);
        }

        // Looked up in the inflated layout v rather than in the returned view. The FAB menu's
        // toggle listener hides it while the menu is open.
        relocateButton = (FloatingActionButton) v.findViewById(R.id.img_relocate);

        relocateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRelocateClick();
            }
        });
        ViewUtils.hideKeyboard(getActivity());
        return view;
    }

    private View createDetailHeader(LayoutInflater inflater) {
        // Inflated with a null parent, so LayoutInflater ignores the root's layout_ attributes.
        // The header's size then comes from the ListView.
        View view = inflater.inflate(R.layout.layout_infomation_customer_detail, null);

        // These fields are the same ones mock mode takes from the fragment layout, so
        // bindCustomerInfo works with either source.
        phoneView = (TextView) view.findViewById(R.id.tvCustomerPhone);
        phoneView.setOnClickListener(this);

        codeNameView = (TextView) view.findViewById(R.id.tvCustomerCodeName);

        addressView = (TextView) view.findViewById(R.id.tvCustomerAddress);

        debitView = (TextView) view.findViewById(R.id.tvCustomerDebit);

        debitLayout = (LinearLayout) view.findViewById(R.id.llCustomerDebit);


        typeView = (TextView) view.findViewById(R.id.tvCustomerType);

        noResultLayout = (LinearLayout) view.findViewById(R.id.llNoResult);
        return view;

    }


    /**
     * initialize fab menu
     */
    public void initFabMenu(View view) {
        // Runs only outside mock mode. All four items send their clicks to this fragment's
        // onClick, keyed by view id.
        phoneFab = (FloatingActionButton) view.findViewById(R.id.fabPhone);
        mapFab = (FloatingActionButton) view.findViewById(R.id.fabLookingMap);
        editFab = (FloatingActionButton) view.findViewById(R.id.fabEditInfor);
        noteFab = (FloatingActionButton) view.findViewById(R.id.fabCreateNote);
        fabMenu = (FloatingActionMenu) view.findViewById(R.id.fab_menu);
        phoneFab.setLabelColors(R.color.WHITE, R.color.WHITE, R.color.WHITE);
        mapFab.setLabelColors(R.color.WHITE, R.color.WHITE, R.color.WHITE);
        editFab.setLabelColors(R.color.WHITE, R.color.WHITE, R.color.WHITE);
        noteFab.setLabelColors(R.color.WHITE, R.color.WHITE, R.color.WHITE);
        // Each time the menu opens, the visibility of every item is recomputed from the current
        // customer and the global permission flags. For example, a customer whose status is not 1
        // never shows the edit item, whatever the permission.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    relocateButton.setVisibility(View.GONE);
                    // A new LayoutParams carries no rules, so ALIGN_PARENT_BOTTOM and
                    // ALIGN_PARENT_RIGHT are added again after each replacement. Without them,
                    // RelativeLayout would place the menu at the top left.
                    fabMenu.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    phoneFab.setVisibility(View.VISIBLE);
                    mapFab.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    if (customerInfo != null) {
                        if (customerInfo.customer.getStatus() != 1) {
                            editFab.setVisibility(View.GONE);
                        }
                        // Edit needs both the edit-address permission flag equal to 1 and customer
                        // status 1; in every other case the item is hidden.
                        if (GlobalInfo.getInstance().getEditCusAddressPermission() == 1
                                && customerInfo.customer.getStatus() == 1) {
                            editFab.setVisibility(View.VISIBLE);
                        } else
                            editFab.setVisibility(View.GONE);
                        if (GlobalInfo.getInstance().getFeedbackAllowed() == 0) {
                            noteFab.setVisibility(View.GONE);
                        } else {
                            noteFab.setVisibility(View.VISIBLE);
                        }
                        // Overrides the VISIBLE set just above, so an empty phone number hides the
                        // call item.
                        if (!StringUtils.isNullOrEmpty(customerInfo.getCustomer().getPhone()))
                            phoneFab.setVisibility(View.VISIBLE);
                        else phoneFab.setVisibility(View.GONE);
                    }
                } else {
                    // Closing shows the relocate button again, shrinks the menu to wrap its
                    // content and hides the phone, map and edit items.
                    relocateButton.setVisibility(View.VISIBLE);
                    fabMenu.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    phoneFab.setVisibility(View.GONE);
                    mapFab.setVisibility(View.GONE);
                    editFab.setVisibility(View.GONE);
                }
            }
        });
        phoneFab.setOnClickListener(this);
        mapFab.setOnClickListener(this);
        editFab.setOnClickListener(this);
        noteFab.setOnClickListener(this);
        // While open, the menu fills its parent, so this listener closes it with animation when
        // the menu's own area is tapped.
        fabMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabMenu.isOpened()) {
                    fabMenu.close(true);
                }

            }
        });
    }


    /**
     * Tao dong thong tin gom tieu de va noi dung
     */
    public void addInfoRow(String title, String message) {
        // Builds a horizontal pair of a bold "title: " label and a plain message, both in black.
        TextView tvHeader = new TextView(activity);
        TextView tvMessage = new TextView(activity);

        tvHeader.setTextColor(DateUtils.getColor(R.color.BLACK));
        tvMessage.setTextColor(DateUtils.getColor(R.color.BLACK));

        tvHeader.setTypeface(null, Typeface.BOLD);
        tvMessage.setTypeface(null, Typeface.NORMAL);

        tvHeader.setText(title + ": ");
        tvMessage.setText(message);

        LinearLayout ll_return = new LinearLayout(activity);
        // Orientation 0 is LinearLayout.HORIZONTAL, so the label and message sit side by side.
        ll_return.setOrientation(0);
        ll_return.addView(tvHeader);
        ll_return.addView(tvMessage);

    }


    private void setAddress(String code) {
        // Sends request 54 for the given customer, with staff type and id, shop id, page 1, a
        // request for the total page count and IS_LOAD_PAGE false. onDataEvent receives the reply
        // as a CustomerView under the same action.
        Bundle b = new Bundle();
        b.putInt("STAFF_TYPE", GlobalInfo.getInstance().getProfile().getUserInfo().staffType);
        b.putInt("STAFF_ID", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        b.putString("INTENT_CUSTOMER_ID", code);
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        b.putBoolean("GET_TOTAL_PAGE", true);
        b.putInt("page", 1);
        b.putBoolean("IS_LOAD_PAGE", false);
        executeRequest(b, 54, SaleActionHandler.getInstance());
    }

    public void requestSalesHistory(boolean getTotalPage, int page) {
        // The progress dialog is closed in onDataEvent case 216.
        activity.showProgressDialog();
        Bundle b = new Bundle();
        b.putInt("STAFF_ID", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        b.putString("INTENT_CUSTOMER_ID", customerId);
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        // Date filters are sent only when set on historyAdapter, so a request with no dates
        // carries neither key.
        if (!StringUtils.isNullOrEmpty(historyAdapter.fromDate)) {
            b.putString("FROM_DATE", historyAdapter.fromDate);
        }
        if (!StringUtils.isNullOrEmpty(historyAdapter.toDate)) {
            b.putString("TO_DATE", historyAdapter.toDate);
        }
        b.putBoolean("GET_TOTAL_PAGE", getTotalPage);
        b.putInt("page", page);
        // IS_LOAD_PAGE is true here, unlike the false sent with request 54.
        b.putBoolean("IS_LOAD_PAGE", true);

        executeRequest(b, 216, SaleActionHandler.getInstance());
    }

    @Override
    protected void receiveBroadcast(int requestCode, Bundle bundle) {
        switch (requestCode) {
            // On broadcast 9, reloads the customer only while this fragment is visible. A hidden
            // fragment ignores it.
            case 9:
            {
                if (isVisible()) {
                    if (!StringUtils.isNullOrEmpty("" + customerId)) {
                        activity.showProgressDialog();
                        setAddress(customerId);
                    }
                }
            }
            break;
            default:
                // Every other broadcast code is passed to BaseFragment.
                super.receiveBroadcast(requestCode, bundle);
                break;
        }

    }


    @Override
    public void onDataEvent(com.jalrolix.common.global.AppMessage response) {
        // Dispatches on the action carried in the reply's context, which matches the code each
        // request was sent with.
        switch (response.getContext().action) {
            case 54:
                // Binds the new customer first and only then asks for note page 1 with its total,
                // and only when feedback is allowed (flag 1).
                customerInfo = (com.jalrolix.function.dto.view.CustomerView) response.getData();
                bindCustomerInfo(customerInfo);
                reloadOnResume = false;
                activity.closeProgressDialog();
                pageState = 1;

                if (GlobalInfo.getInstance().getFeedbackAllowed() == 1) {
                    loadProblemList(1, 1);
                }

                break;
            case 96:
                // The first reply is adopted as problemPage. Later replies replace or extend its
                // items according to appendMode. For example, with 10 items held and a 10-item
                // reply, the list keeps 10 when appendMode is false and grows to 20 when it is
                // true.
                com.jalrolix.function.dto.view.NoteListDto page = (com.jalrolix.function.dto.view.NoteListDto) response.getData();
                totalCount = page.totalCount;
                if (problemPage == null) problemPage = page;
                else if (!appendMode) {
                    problemPage.items.clear();
                    problemPage.items.addAll(page.items);
                } else {
                    problemPage.items.addAll(page.items);
                }
                if (problemPage.items != null) {
                    refreshProblemList();
                }

                // The no-data row appears only when the total is not positive and this page is
                // empty. It is recorded in headerViews so the next bind removes it.
                if (totalCount <= 0 && page.items.size() <= 0) {
                    LinearLayout noDatalayout = new LinearLayout(activity);
                    noDatalayout.setBackgroundColor(BitmapUtil.getColor2(R.color.BG_FRAGMENT));
                    noDatalayout.setPadding(1, 1, 1, 1);
                    noDataView = new TextView(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(1, 0, 1, 1);
                    noDataView.setLayoutParams(params);
                    noDataView.setText(StringUtils.getString(activity, R.string.TEXT_NO_DATA));
                    noDataView.setTypeface(null, Typeface.NORMAL);
                    noDataView.setGravity(Gravity.CENTER);
                    noDataView.setBackgroundColor(activity.getResources().getColor(R.color.WHITE));
                    noDataView.setTextColor(BitmapUtil.getColor2(R.color.TITLE_LIGHT_BLACK_COLOR));
                    noDataView.setMinHeight(40);
                    noDataView.setPadding(1, 1, 1, 1);
                    noDatalayout.addView(noDataView);
                    listView.addHeaderView(noDatalayout);
                    headerViews.add(noDatalayout);
                }
                activity.closeProgressDialog();

                break;
            case 209:
                // Detail replies are shown only when a problem is still selected; otherwise the
                // reply is dropped after the progress dialog closes.
                activity.closeProgressDialog();
                ProblemDetailResponse detail = (ProblemDetailResponse) response.getData();
                if (selectedProblem != null) {
                    showProblemDialog(selectedProblem, detail);
                }
                break;
            case 216:
                // Replies are applied only when the history dialog and its view exist.
                activity.closeProgressDialog();

                ReportData data = (ReportData) response.getData();
                if (historyDialog != null && historyAdapter != null) {
                    if (data != null) {
                        // A search reply starts a new result set. Rows are reset only when items
                        // came back, and the total is updated only when positive. For example,
                        // total 25 with 10 items gives an empty view, totalRecords 25, then 10
                        // rows appended. A paging reply, with isSearching false, only appends.
                        if (historyAdapter.isSearching) {
                            historyAdapter.isSearching = false;
                            if (data.items != null) {
                                historyAdapter.reset();
                            }
                            if (data.total > 0) {
                                historyAdapter.totalRecords = data.total;
                            }
                        }
                        historyAdapter.appendHistory(data.items);
                    }
                    historyAdapter.refreshEmptyState();
                    // Cleared after every reply, including one with null data, so the history view
                    // is not left waiting.
                    historyAdapter.loading = false;
                }

                break;
            default:
                break;
        }

    }

    /**
     * ListView shows headers in the order they were added, so the steps below fix the on-screen
     * order. Each section is shown only when its data or permission allows. The order is:
     * attributes, amounts, order title, mock column header, last orders, history title, mock row
     * header, history rows, note title and mock note header.
     */
    private void bindCustomerInfo(CustomerView info) {
        typeView.setText(info.getCustomerType().channelTypeName);

        // In mock mode an inactive customer (status not 1) loses the edit button here. The block
        // at the end of this method sets the final visibility.
        if (AppConfig.isMockEnabled()) {
            if (info.customer.getStatus() != 1) {
                editButton.setVisibility(View.GONE);
            }
        }


        listView.setVisibility(View.VISIBLE);

        if (info != null && info.getCustomer() != null) {

            // name
            SpannableBuilder spannableBuilderStatus = new SpannableBuilder();
            spannableBuilderStatus.append(
                    DateUtils.getString(R.string.LABEL_CUSTOMER_COLON) + " ", BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            // TEXT_BLANK_N_A replaces each empty part of "code - name", and the pair is always red
            // and bold. For example, an empty code with the name Binh gives the blank text, a
            // dash, then Binh.
            if (StringUtils.isNullOrEmpty(info.getCustomer().getCustomerCode()) && StringUtils.isNullOrEmpty(info.getCustomer().getCustomerName())) {
                spannableBuilderStatus.append(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.RED), Typeface.BOLD);
            } else if (StringUtils.isNullOrEmpty(info.getCustomer().getCustomerCode()) && !StringUtils.isNullOrEmpty(info.getCustomer().getCustomerName())) {
                spannableBuilderStatus.append(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + info.getCustomer().getCustomerName(), BitmapUtil.getColor2(R.color.RED), Typeface.BOLD);
            } else if (!StringUtils.isNullOrEmpty(info.getCustomer().getCustomerCode()) && StringUtils.isNullOrEmpty(info.getCustomer().getCustomerName())) {
                spannableBuilderStatus.append(info.getCustomer().getCustomerCode() + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.RED), Typeface.BOLD);
            } else {
                spannableBuilderStatus.append(info.getCustomer().getCustomerCode() + " - " + info.getCustomer().getCustomerName(), BitmapUtil.getColor2(R.color.RED), Typeface.BOLD);
            }
            codeNameView.setText(spannableBuilderStatus.build());

            // phone
            SpannableBuilder spannableBuilderPhone = new SpannableBuilder();
            // The bold phone label is prefixed only outside mock mode. In mock mode only the
            // number, or the blank text, is shown.
            if (!AppConfig.isMockEnabled()) {
                spannableBuilderPhone.append(
                        DateUtils.getString(R.string.TEXT_PHONE_CUSTOMER_COLON) + " ", BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            }

            if (!StringUtils.isNullOrEmpty(info.getCustomer().getPhone())) {
                // A present number is drawn in COLOR_BG_BUTTON; a missing one shows the blank text
                // in black.
                spannableBuilderPhone.append(info.getCustomer().getPhone(), BitmapUtil.getColor2(R.color.COLOR_BG_BUTTON), Typeface.NORMAL);
            } else {
                spannableBuilderPhone.append(DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            }
            phoneView.setText(spannableBuilderPhone.build());

            // address
            SpannableBuilder spannableBuilderAddress = new SpannableBuilder();
            spannableBuilderAddress.append(
                    DateUtils.getString(R.string.TEXT_ADDRESS_COLON) + " ", BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
            if (!StringUtils.isNullOrEmpty(info.getCustomer().getAddress())) {
                spannableBuilderAddress.append(info.getCustomer().getAddress(), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            } else {
                spannableBuilderAddress.append(DateUtils.getString(R.string.TEXT_BLANK_N_A), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
            }
            addressView.setText(spannableBuilderAddress.build());
        }

        // Removes the previous bind's headers before adding new ones, so a reload (for example
        // after broadcast 9) does not duplicate sections. The detail header is not in this list
        // and stays.
        for (View view : headerViews) {
            listView.removeHeaderView(view);
        }
        headerViews.clear();
        LayoutInflater mInflater = activity.getLayoutInflater();
        // Extra attributes get their own container header only when the list has entries.
        // info.attributes must not be null.
        if (info.attributes.size() > 0) {
            ExtraAttributeContainer container = new ExtraAttributeContainer(activity);
            container.addAttributes(info.attributes);
            listView.addHeaderView(container);
            headerViews.add(container);
        }
        // Amounts, last orders, sales history and the debit line appear only when ordering is
        // allowed (flag 1); otherwise the debit layout is hidden.
        if (GlobalInfo.getInstance().getIsOrderAllowed() == 1) {

            // amount sale
            CustomerAmountView amountView = new CustomerAmountView(activity);
            amountView.bindAmounts(info);
            listView.addHeaderView(amountView);
            headerViews.add(amountView);

            orderTitleView.setPadding(5, 5, 5, 5);
            listView.addHeaderView(orderTitleView);
            headerViews.add(orderTitleView);
            if (AppConfig.isMockEnabled()) {
                View header = createLastOrderHeader(mInflater);
                listView.addHeaderView(header);
                headerViews.add(header);
            }

            // List last order
            addCustomerHeaders();


            // sales history title
            View historyHeader = createSalesHistoryTitle(mInflater);
            listView.addHeaderView(historyHeader);
            headerViews.add(historyHeader);
            if (AppConfig.isMockEnabled()) {
                View rowHeader = createSalesHistoryRow(mInflater);
                listView.addHeaderView(rowHeader);
                headerViews.add(rowHeader);
            }

            // sales history
            addSalesHistoryRows();

            // The debit is formatted with DateUtils.formatNumber using pattern "f".
            debitView.setText(DateUtils.formatNumber(info.getCustomer().getDebit(), "f"));
            ViewUtils.setVisible(debitLayout, true);
        } else {
            ViewUtils.setVisible(debitLayout, false);
        }

        // When feedback is allowed, only the note title is added here; the rows arrive later
        // through the reply with action 96 and refreshProblemList.
        if (GlobalInfo.getInstance().getFeedbackAllowed() == 1) {

            noteTitleView.setPadding(5, 5, 5, 5);
            listView.addHeaderView(noteTitleView);
            headerViews.add(noteTitleView);
            if (AppConfig.isMockEnabled()) {
                View header = createFollowNoteHeader(mInflater);
                listView.addHeaderView(header);
                headerViews.add(header);
            }

        } else {
            // No note page is requested on this path. An adapter over an empty list is still
            // attached because a ListView shows its header views only once an adapter is set.
            if (problemAdapter == null) {
                problemAdapter = new com.jalrolix.function.sale.followproblem.FollowNoteListAdapter(activity, new ArrayList<>(), CustomerInfoFragment.this);
            }
            if (listView.getAdapter() == null) {
                listView.setAdapter(problemAdapter);
            }
            problemAdapter.notifyDataSetChanged();
        }


        // Final edit-button visibility in mock mode: it is shown only with the edit-address
        // permission flag equal to 1 and customer status 1.
        if (AppConfig.isMockEnabled()) {
            {
                if (GlobalInfo.getInstance().getEditCusAddressPermission() == 1 && info.customer.getStatus() == 1) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }
            }
        }
    }


    private View createLastOrderHeader(LayoutInflater inflater) {
        // Builds the column header for the last-order table, used only in mock mode: every cell
        // bold, white text on COLOR_BG_BUTTON, with the money column centred.
        View v = inflater.inflate(R.layout.layout_customer_last_order_row, null);
        TableRow row = (TableRow) v.findViewById(R.id.row);
        row.setOnClickListener(this);
        TextView line1 = (TextView) v.findViewById(R.id.tvNum);
        TextView line2 = (TextView) v.findViewById(R.id.tvOrderCode);
        TextView line3 = (TextView) v.findViewById(R.id.tvDate);
        TextView line4 = (TextView) v.findViewById(R.id.tvSKU);
        TextView line5 = (TextView) v.findViewById(R.id.tvMoney);

        line1.setTypeface(null, Typeface.BOLD);
        line2.setTypeface(null, Typeface.BOLD);
        line3.setTypeface(null, Typeface.BOLD);
        line4.setTypeface(null, Typeface.BOLD);
        line5.setTypeface(null, Typeface.BOLD);


        line1.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line2.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line3.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line4.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line5.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));

        line2.setTextColor(DateUtils.getColor(R.color.WHITE));
        line1.setTextColor(DateUtils.getColor(R.color.WHITE));
        line3.setTextColor(DateUtils.getColor(R.color.WHITE));
        line4.setTextColor(DateUtils.getColor(R.color.WHITE));
        line5.setTextColor(DateUtils.getColor(R.color.WHITE));
        line5.setGravity(Gravity.CENTER);
        return v;
    }

    private View createSalesHistoryTitle(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.layout_sales_history_title, null);
        // These fields point at this header's views and are overwritten on each bind.
        salesDateView = (TextView) v.findViewById(R.id.tvSalesHistoryDate);
        salesMoreView = (TextView) v.findViewById(R.id.tvSalesHistoryMore);

        // The first history item's order date is shown, converted from yyyy-MM-dd to dd/MM/yyyy.
        // The "more" link is shown and clickable only when history has items, which guards the
        // tvSalesHistoryMore case in onClick.
        if (customerInfo.salesHistory != null && customerInfo.salesHistory.items.size() > 0) {
            salesDateView.setText(DateUtils.convertDateFormat(customerInfo.salesHistory.items.get(0).orderDate, "yyyy-MM-dd", "dd/MM/yyyy"));
            ViewUtils.setVisible(salesMoreView, true);
            salesMoreView.setOnClickListener(this);
        }


        return v;
    }

    private View createSalesHistoryRow(LayoutInflater inflater) {
        // Column header for sales-history rows, used only in mock mode, styled like the last-order
        // header.
        View v = inflater.inflate(R.layout.layout_sales_history_row, null);
        TableRow row = (TableRow) v.findViewById(R.id.row);
        row.setOnClickListener(this);
        TextView line1 = (TextView) v.findViewById(R.id.tvNum);
        TextView line2 = (TextView) v.findViewById(R.id.tvProduct);
        TextView line3 = (TextView) v.findViewById(R.id.tvStockQuantity);
        TextView line4 = (TextView) v.findViewById(R.id.tvSalesQuantity);

        line1.setTypeface(null, Typeface.BOLD);
        line2.setTypeface(null, Typeface.BOLD);
        line2.setGravity(Gravity.CENTER);
        line3.setTypeface(null, Typeface.BOLD);
        line4.setTypeface(null, Typeface.BOLD);

        line1.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line2.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line3.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line4.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));

        line1.setTextColor(DateUtils.getColor(R.color.WHITE));
        line2.setTextColor(DateUtils.getColor(R.color.WHITE));
        line3.setTextColor(DateUtils.getColor(R.color.WHITE));
        line4.setTextColor(DateUtils.getColor(R.color.WHITE));

        // The stock-quantity column is visible only when the inventory-check flag is 1.
        if (GlobalInfo.getInstance().getCheckInventoryAllowed() == 1) {
            ViewUtils.setVisible(line3, true);
        } else {
            ViewUtils.setVisible(line3, false);
        }

        return v;
    }

    private View createFollowNoteHeader(LayoutInflater inflater) {
        // Column header for the follow-note table, used only in mock mode: six cells with white
        // text on COLOR_BG_BUTTON.
        View v = inflater.inflate(R.layout.fo_layout_follow_note_list_row_header, null);
        TableRow row = (TableRow) v.findViewById(R.id.row);
        row.setOnClickListener(this);

        TextView line1 = (TextView) row.findViewById(R.id.tvSTT);
        TextView line2 = (TextView) row.findViewById(R.id.tvType);
        TextView line3 = (TextView) row.findViewById(R.id.tvContent);
        TextView line4 = (TextView) row.findViewById(R.id.tvStatus);
        TextView line5 = (TextView) row.findViewById(R.id.tvRemindDate);
        TextView line6 = (TextView) row.findViewById(R.id.tvDoneDate);

        line1.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line2.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line3.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line4.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line5.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));
        line6.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_BUTTON));

        line1.setTextColor(DateUtils.getColor(R.color.WHITE));
        line2.setTextColor(DateUtils.getColor(R.color.WHITE));
        line3.setTextColor(DateUtils.getColor(R.color.WHITE));
        line4.setTextColor(DateUtils.getColor(R.color.WHITE));
        line5.setTextColor(DateUtils.getColor(R.color.WHITE));
        line6.setTextColor(DateUtils.getColor(R.color.WHITE));
        return v;
    }

    public void requestLocation() {
        // Sends action 59 with the customer and routing ids through executeAfterRequest.
        Bundle b = new Bundle();
        b.putString("CUSTOMER_ID", customerId);
        b.putLong("ROUTING_ID", routingId);
        executeAfterRequest(b, 59, SaleActionHandler.getInstance());
    }

    @Override
    public void onClick(View v) {
        // BaseFragment's handling runs first, then the id-specific action below.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.fabPhone:
                // Same behaviour as tvCustomerPhone: the dialer opens only when the number is not
                // empty.
                String phoneNo = customerInfo.getCustomer().getPhone();
                if (!StringUtils.isNullOrEmpty(phoneNo)) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNo, null)));
                }
                break;
            case R.id.fabLookingMap:
                // Each case that leaves this screen sets reloadOnResume before sending its
                // request.
                reloadOnResume = true;
                requestLocation();
                break;
            case R.id.fabEditInfor: {
                reloadOnResume = true;
                Bundle info = new Bundle();
                // The FAB sends only the customer id to action 246, while btEdit below also sends
                // lat and lng.
                info.putSerializable("CUSTOMER_ID", customerInfo.getCustomer().customerId);
                executeAfterRequest(info, 246, SaleActionHandler.getInstance());
            }
            break;
            case R.id.fabCreateNote:
                reloadOnResume = true;
                Bundle data = new Bundle();
                // Action 16 receives the whole customer object, serialised into the bundle.
                data.putSerializable("INTENT_DATA", customerInfo.getCustomer());
                executeAfterRequest(data, 16, SaleActionHandler.getInstance());
                break;

            case R.id.btEdit: {
                reloadOnResume = true;
                Bundle info = new Bundle();
                info.putSerializable("CUSTOMER_ID", customerInfo.getCustomer().customerId);
                info.putSerializable("lat", customerInfo.getCustomer().lat);
                info.putSerializable("lng", customerInfo.getCustomer().lng);
                executeAfterRequest(info, 246, SaleActionHandler.getInstance());
            }
            break;
            case R.id.btLocation:
                reloadOnResume = true;
                requestLocation();
                break;
            case R.id.tvCustomerPhone:
                String callPhoneNo = customerInfo.getCustomer().getPhone();
                if (!StringUtils.isNullOrEmpty(callPhoneNo)) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", callPhoneNo, null)));
                }
                break;
            case R.id.btAddNote:
                reloadOnResume = true;
                Bundle d = new Bundle();
                d.putSerializable("INTENT_DATA", customerInfo.getCustomer());
                executeAfterRequest(d, 16, SaleActionHandler.getInstance());
                break;
            case R.id.tvSalesHistoryMore:
                // This listener is attached only when salesHistory has items, so salesHistory is
                // not null here.
                showSaleHistory(customerInfo.salesHistory.items);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int id, View v, Object data) {
        // Case 5 starts the history from page 1 and asks for the total count.
        switch (id) {
            case 5:
                requestSalesHistory(true, 1);
                break;
            case TYPE_PROBLEM_ACTION:
                // The data's string form is the picture URL. The local cache name is
                // StringUtils.toFileName(url) plus ".jpg" inside AppPaths.IMAGE_DIR.
                String pictureUrl = data.toString();
                File file = new File(AppPaths.IMAGE_DIR);
                if (ViewUtils.fileExists(file, StringUtils.toFileName(pictureUrl) + ".jpg")) {
                    String imgPath = AppPaths.IMAGE_DIR + File.separator
                            + StringUtils.toFileName(pictureUrl) + ".jpg";
                    // show image by single image
                    ViewUtils.openMedia(activity, imgPath, 0);
                } else {
                    // With no cached copy, a download starts only when the network is available;
                    // otherwise a toast is shown and nothing else happens.
                    if (!ViewUtils.isNetworkAvailable()) {
                        activity.showToastMessage((CharSequence)
                                StringUtils.getString(activity, R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
                    } else {

                        DownloadTask task = new DownloadTask();
                        task.execute(pictureUrl);
                    }
                }

                break;
            // Case 93 reuses the same request as the map actions.
            case 93:
                requestLocation();
                break;
            // Case 191 closes the sales-history dialog.
            case 191:
                historyDialog.dismiss();
            default:
                break;
        }
        // BaseFragment handles every id after the cases above.
        super.onItemClick(id, v, data);
    }

    public void refreshProblemList() {
        // Nothing to show until the first note-page reply has set problemPage.
        if (problemPage == null) {
            return;
        }
        if (problemAdapter == null) {
            // The adapter wraps problemPage.items itself, the same list that case 96 clears and
            // extends, so later pages only need notifyDataSetChanged.
            problemAdapter = new com.jalrolix.function.sale.followproblem.FollowNoteListAdapter(activity, problemPage.items, CustomerInfoFragment.this);
            // The fragment serves as the paging callback, supplying getTotalSize, isLoading and
            // loadNextPage.
            problemAdapter.pagingCallback = this;
            problemAdapter.notifyDataSetChanged();
        }
        if (listView.getAdapter() == null) {
            listView.setAdapter(problemAdapter);
        }
        problemAdapter.notifyDataSetChanged();
        loading = false;
    }


    private void addCustomerHeaders() {
        // When lastOrders is null no rows are added at all, not even the empty row.
        if (customerInfo == null || customerInfo.lastOrders == null) {
            return;
        }
        List<LastOrderRow> rows = new ArrayList<>();
        if (customerInfo.lastOrders.size() > 0) {
            // Rows are numbered from 1. Only the order-code view opens the order, and the final
            // copy of the loop index picks the matching order inside the listener.
            for (int i = 0; i < customerInfo.lastOrders.size(); i++) {
                LastOrderRow tmp = new LastOrderRow(activity);
                tmp.setClickable(true);
                tmp.bindOrder(customerInfo.lastOrders.get(i), i + 1);
                final int position = i;
                tmp.orderCodeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOrder(customerInfo.lastOrders.get(position).getSaleOrder().saleOrderId,
                                customerInfo.customer, customerInfo.lastOrders.get(position).getSaleOrder().type,
                                customerInfo.lastOrders.get(position).getSaleOrder().staffOwnerId);
                    }
                });
                rows.add(tmp);
                listView.addHeaderView(tmp);
                headerViews.add(tmp);
            }
        } else {
            // An empty list gets a single row in its empty state so the section is not blank.
            LastOrderRow tmp = new LastOrderRow(activity);
            tmp.setClickable(true);
            tmp.showEmpty();
            rows.add(tmp);
            listView.addHeaderView(tmp);
            headerViews.add(tmp);

        }
    }

    private void addSalesHistoryRows() {
        if (customerInfo == null || customerInfo.salesHistory == null) {
            return;
        }
        List<SalesHistoryRow> rows = new ArrayList<>();
        // Items are read as newest first. Only the leading run sharing the first item's orderDate
        // is shown, and the loop stops at the first different date. For example, dates D1, D1, D2,
        // D1 give rows 1 and 2 only; the last D1 is skipped.
        if (customerInfo.salesHistory.items.size() > 0) {
            // only the rows of the most recent date
            String date = customerInfo.salesHistory.items.get(0).orderDate;
            for (int i = 0; i < customerInfo.salesHistory.items.size(); i++) {
                if (date.equals(customerInfo.salesHistory.items.get(i).orderDate)) {
                    SalesHistoryRow tmp = new SalesHistoryRow(activity);
                    // Because the loop stops at the first mismatch, i + 1 numbers the shown rows
                    // without gaps.
                    tmp.bindSales(customerInfo.salesHistory.items.get(i), i + 1);
                    rows.add(tmp);
                    listView.addHeaderView(tmp);
                    headerViews.add(tmp);
                } else {
                    break;
                }
            }
        } else {
            // With no history items, one empty-state row fills the section.
            SalesHistoryRow tmp = new SalesHistoryRow(activity);
            tmp.setClickable(true);
            tmp.showEmpty();
            rows.add(tmp);
            listView.addHeaderView(tmp);
            headerViews.add(tmp);

        }
    }


    /**
     * Open detail order
     *
     */
    private void openOrder(long orderId, CustomerDto customerDto, int type, int staffOwnerId) {
        // Order and customer ids are sent as strings and the other values as ints, then passed to
        // action 47 through executeAfterRequest.
        Bundle data = new Bundle();
        data.putString("INTENT_ORDER_ID", String.valueOf(orderId));
        data.putString("INTENT_CUSTOMER_ID", String.valueOf(customerDto.customerId));
        data.putString("customerCode", customerDto.customerCode);
        data.putString("INTENT_CUSTOMER_ADDRESS",
                customerDto.getAddress());
        data.putString("CUSTOMER_NAME", customerDto.getCustomerName());
        data.putInt("INTENT_CUSTOMER_PRICE_TYPE_ID",
                customerDto.customerTypeId);
        data.putInt("INTENT_CUSTOMER_TYPE_ID", customerDto.getCustomerTypeId());
        data.putInt("type", type);
        data.putInt("staffOwnerId", staffOwnerId);
        data.putString("INTENT_IS_OR", "1");
        executeAfterRequest(data, 47, SaleActionHandler.getInstance());
    }

    @Override
    public void onItemSelected3(View view, Object item) {
    }

    @Override
    public void onItemSelected2(int id, View v, Object selectedItem) {
        // Only id 131 selects a problem. The item is kept so the detail reply (209) can be shown
        // with it.
        if (id == 131) {
            selectedProblem = (FeedbackDto) selectedItem;
            requestProblemDetail(selectedProblem);
        }
    }

    protected void loadProblemList(int page, int getTotalPage) {
        // State, type and done date are sent as empty strings. GET_TOTAL_PAGE is an int here,
        // while the other requests send it as a boolean.
        Bundle b = new Bundle();
        b.putString("state", "");
        b.putString("type", "");
        b.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        b.putString("CUSTOMER_ID", customerId);
        b.putString("doneDate", "");
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        b.putInt("page", page);
        b.putInt("GET_TOTAL_PAGE", getTotalPage);
        executeRequest(b, 96, SaleActionHandler.getInstance());
    }


    private void showProblemDialog(FeedbackDto cumulativeSelected, ProblemDetailResponse selected) {
        // The dialog and controller are built once and reused. The controller reports picture
        // clicks with TYPE_PROBLEM_ACTION, which onItemClick handles.
        if (problemDialog == null) {
            problemController = new ProblemDetailView(activity, CustomerInfoFragment.this, TYPE_PROBLEM_SPINNER, TYPE_NOTE_LIST, TYPE_PROBLEM_ITEM);
            problemController.setPosition(TYPE_PROBLEM_ACTION);
            problemDialog = new AbstractAlertDialog(activity, CustomerInfoFragment.this,
                    DateUtils.getString(R.string.TEXT_INFO_DETAIL_PROBLEM), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            problemDialog.setMainView(problemController.rootView);
        }
        // Each display refreshes the content and then hides delete, done, the content editor and
        // send, so the dialog is read-only on this screen.
        problemController.showDetail(cumulativeSelected, selected);
        problemController.deleteButton.setVisibility(View.GONE);
        problemController.doneButton.setVisibility(View.GONE);
        problemController.contentEdit.setVisibility(View.GONE);
        problemController.sendButton.setVisibility(View.GONE);

        problemDialog.show();
    }

    public void requestProblemDetail(FeedbackDto feedbackDto) {
        // The progress dialog is opened only if none is showing, so a second one is not stacked.
        // It is closed in case 209.
        if (!activity.isProgressShowing()) activity.showProgressDialog();
        Bundle bunURLCusfb = new Bundle();
        bunURLCusfb.putString("intentId", feedbackDto.id + "");
        executeRequest(bunURLCusfb, 209, SaleActionHandler.getInstance());
    }

    @Override
    public void loadNextPage() {
    }

    @Override
    public int getTotalSize() {
        // Comes from the latest reply with action 96 and is 0 before any reply.
        return totalCount;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }


    public void showSaleHistory(ArrayList<SalesHistory> objects) {
        // Closes any progress dialog and clears loading before the list is checked; a null list
        // then leaves the dialog untouched.
        if (activity != null) {
            activity.closeProgressDialog();
        }
        loading = false;
        if (objects != null) {
            // On the first call the view and dialog are created, the dialog cannot be dismissed by
            // an outside touch, and the items are appended. Later calls pass the items to
            // showHistory on the existing view.
            if (historyDialog == null) {
                historyAdapter = new SaleHistoryView(activity, CustomerInfoFragment.this, CustomerInfoFragment.this);
                historyAdapter.listener = this;
                historyDialog = new AbstractAlertDialog(activity, CustomerInfoFragment.this, DateUtils.getString(R.string.TITLE_SALE_HISTORY),
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                historyDialog.setCanceledOnTouchOutside(false);
                historyDialog.setMainView(historyAdapter.rootView);
                historyAdapter.appendHistory(objects);
            } else {
                historyAdapter.showHistory(objects);
            }
            // The date pickers are cleared only when the dialog is about to be shown again; if it
            // is already open, the current dates are kept.
            if (!historyDialog.isShowing()) {
                // must reset data
                if (historyAdapter != null) {
                    historyAdapter.fromDatePicker.setDateText("");
                    historyAdapter.toDatePicker.setDateText("");
                }
                historyDialog.show();
                ViewUtils.hideKeyboard(getActivity());
            }
        }
    }

    @Override
    public boolean canLoadMore() {
        return false;
    }

    @Override
    public boolean isSearchEnabled() {
        return false;
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }
}
