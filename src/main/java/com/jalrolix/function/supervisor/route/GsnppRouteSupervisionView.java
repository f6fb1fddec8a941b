/*
 * Shows a supervisor's list of sales staff with today's route and visit counts, and opens detail
 * dialogs for staff who have problem counts. readArguments picks the staff and group, either from
 * the fragment arguments when a group name is passed or from the logged-in user's profile.
 * loadRoutes sends request action 70 through ActionRouter, and onDataEvent feeds the answer into
 * RouteRowAdapter. Taps on a row's cells call back into onItemSelected2. Depending on the tap, it
 * sends action 71 or 72, whose answers open a dialog, or it hands the row on with action 81. The
 * search button and broadcasts 9 and 135 reload the list or toggle the search bar, using the
 * shared fields searchKeyword, routeList, dialog and listState.
 */
package com.jalrolix.function.supervisor.route;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.RouteCheckResult;
import com.jalrolix.function.dto.view.RouteList;
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.function.dto.view.WrongPlanData;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Serves as its own click, page and item listener, so the row adapter and the search action can
 * route their events back through onClick, onItemClick and onItemSelected2.
 */
public class GsnppRouteSupervisionView extends BaseFragment implements View.OnClickListener, PageSelectListener, ItemClickListener {

    public static final String TAG = GsnppRouteSupervisionView.class.getName();
    /**
     * Staff whose routes are requested. It comes from the arguments when a group name was passed,
     * otherwise from the logged-in user's profile.
     */
    private int staffId;
    /**
     * Sent as GROUP_ID with each list request. When groupName is set, openStaffRoute parses it
     * with Long.valueOf, so in that case it must be numeric text.
     */
    private String groupId;
    /**
     * A non-empty value makes readArguments take staffId and groupId from the arguments, adds the
     * group to the title, and stamps the group onto staff rows opened by openStaffRoute.
     */
    private String groupName;
    /**
     * Last list received for action 70. Swipe-to-refresh rebinds this cached list instead of
     * sending a new request.
     */
    private RouteList routeList;
    /**
     * Filled by the action 70 handler with staff whose wrong-route, moreThan30Min and lessThan2Min
     * counts are all zero or less. visibleRoutes gets every other staff row.
     */
    private RouteList emptyRoutes;
    private RouteList visibleRoutes;

    /**
     * Trimmed text of the search field at the last search tap. loadRoutes sends it as
     * intentSearchStaff only when it is non-empty, and broadcast 9 resets it.
     */
    private String searchKeyword = "";

    @BindView(R.id.lstList)
    ListView lstList;
    /**
     * Not bound by annotation but looked up in initViews. Until then it is null and
     * updateEmptyView does nothing.
     */
    LinearLayout noResultLayout;
    Unbinder unbinder;

    @BindView(R.id.viewSearch)
    LinearLayout viewSearch;
    @BindView(R.id.etInputProductInfo)
    EditText etInputProductInfo;
    @BindView(R.id.ibtSearch)
    Button ibtSearch;

    @BindView(R.id.textView1)
    TextView draggerLabel;

    @BindView(R.id.imgDragger)
    LinearLayout imgDragger;
    @BindView(R.id.imageView1)
    ImageView upArrowImage;

    /**
     * Kept so showRouteCheckDialog can dismiss the dialog still showing before it builds a new
     * one.
     */
    private AbstractAlertDialog dialog;

    View contentView;

    /**
     * Saved in onPause and restored when the view is created again, so the list's scroll position
     * carries over.
     */
    public Parcelable listState;
    private RouteRowAdapter adapter;

    SwipeRefreshLayout routeSwipeRefresh;
    ViewGroup container;

    /**
     * Always gives the fragment a non-null arguments bundle, which readArguments relies on because
     * it reads getArguments() without a null check.
     */
    public static GsnppRouteSupervisionView newInstance(Bundle data) {
        GsnppRouteSupervisionView f = new GsnppRouteSupervisionView();
        if (data != null) {
            f.setArguments(data);
        } else {
            Bundle args = new Bundle();
            f.setArguments(args);
        }
        return f;
    }

    public GsnppRouteSupervisionView() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so staffId and groupId are set before the first loadRoutes.
        readArguments();
    }

    /**
     * Example: arguments with intentNameGroup "A", staffId 5 and GROUP_ID "12" give staffId 5 and
     * groupId "12". Arguments without a group name ignore any staffId and use the profile's
     * staffId and groupId.
     */
    private void readArguments() {
        Bundle data = getArguments();
        groupName = data.getString("intentNameGroup", "");

        if (!StringUtils.isNullOrEmpty(groupName)) {
            staffId = data.getInt("staffId", 0);
            groupId = data.getString("GROUP_ID", "");
        } else {
            staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
            groupId = GlobalInfo.getInstance().getProfile().getUserInfo().groupId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is passed to the base class as the container, and ButterKnife binds
        // against the view the base class returns.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.rt_layout_sale_roadmap_monitor_view, container, false);
        View v = super.onCreateView(inflater, layout, savedInstanceState);
        unbinder = ButterKnife.bind(this, v);

        // Must be set before initViews, because addHeader looks up llHeader inside contentView.
        contentView = layout;
        if (!StringUtils.isNullOrEmpty(groupName)) {
            //titlebar
            String str = " " + DateUtils.getString(R.string.TEXT_OF_GROUP) + " " + groupName;
            String title = DateUtils.getString(R.string.TITLE_HEADER_MONITORING_SALES_ROUTE_VIEW) + str;
            setTitle(title);
        } else {
            setTitle(R.string.TITLE_HEADER_MONITORING_SALES_ROUTE_VIEW);
        }

        if (listState != null) {
            lstList.onRestoreInstanceState(listState);
        }

        PositionManager.getInstance().startLocating();
        initViews(inflater, v);
        // Runs after initViews, because the action 70 handler calls updateList on the adapter
        // created there.
        loadRoutes();
        return v;
    }

    @Override
    public void onPause() {
        // Saves the list position before the base class pauses, so the next onCreateView can
        // restore it.
        listState = lstList.onSaveInstanceState();
        super.onPause();
    }

    /**
     * A count above zero shows the list and hides the no-result layout. Zero shows the no-result
     * layout and hides the list.
     */
    void updateEmptyView(int count, ListView vListView) {
        if (noResultLayout != null) {
            if (count > 0) {
                noResultLayout.setVisibility(View.GONE);
                vListView.setVisibility(View.VISIBLE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                vListView.setVisibility(View.GONE);
            }
        }
    }

    public void initViews(LayoutInflater inflater, View v) {
        lstList = (ListView) v.findViewById(R.id.lstList);
        // Hands the list to the base class before the header and adapter are attached to it.
        setListView(lstList);
        addHeader(inflater);
        noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);
        routeSwipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_lstList);
        //set mau vong xoay refresh
        routeSwipeRefresh.setColorSchemeResources(new int[]{R.color.BLUE});
        routeSwipeRefresh.setProgressViewOffset(false, 0, 200);

        // A pull does not send a new request. After 1500 ms it rebinds the cached routeList and
        // stops the spinner. If no list has arrived yet, updateList leaves the rows unchanged.
        routeSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateList(routeList);
                        routeSwipeRefresh.setRefreshing(false);
                    }
                }, 1500);
            }
        });
        // The adapter starts on its own empty ArrayList, which its clear, addAll and getCount
        // overrides act on directly.
        adapter = new RouteRowAdapter(activity, 0, new ArrayList<>(), this);
        lstList.setAdapter(adapter);
        if (listState != null) {
            lstList.onRestoreInstanceState(listState);
        }

        DateUtils.setSearchActionListener(etInputProductInfo, this);

        // A tap on the dragger sends broadcast 135 with an empty bundle. receiveBroadcast handles
        // 135 by toggling the search bar.
        View mDragger = v.findViewById(R.id.imgDragger);
        if (mDragger != null) {
            mDragger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    broadcastAction(135, new Bundle());
                }
            });
        }
        ibtSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ibtSearch:
                // Keeps the trimmed keyword for loadRoutes, hides the keyboard, then reloads the
                // list filtered by that keyword.
                searchKeyword = etInputProductInfo.getText().toString().trim();
                ViewUtils.hideKeyboard(activity);
                loadRoutes();
                break;
        }
    }

    private void addHeader(LayoutInflater inflater) {
        // The extra header is added only in mock mode. When isRouting is 0, llTittleSodiemban is
        // shown and llSodiemban is hidden inside it.
        if (AppConfig.isMockEnabled()) {
            View header = inflater.inflate(R.layout.rt_layout_sale_road_map_monitor_header, null);
            if (GlobalInfo.getInstance().getIsRouting() == 0) {
                LinearLayout llTittleSodiemban = (LinearLayout) header.findViewById(R.id.llTittleSodiemban);
                llTittleSodiemban.setVisibility(View.VISIBLE);
                LinearLayout llSodiemban = (LinearLayout) header.findViewById(R.id.llSodiemban);
                llSodiemban.setVisibility(View.GONE);
            }
            LinearLayout llHeader = (LinearLayout) contentView.findViewById(R.id.llHeader);
            llHeader.addView(header);
        }
    }

    private void loadRoutes() {
        // The progress dialog opened here is closed in onDataEvent case 70 or in onErrorEvent.
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        // Sends staffId as a string, plus the profile's shopId, the current date-time as day, and
        // GROUP_ID. The keyword is added only when it is non-empty.
        bundle.putString("staffId", String.valueOf(staffId));
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        bundle.putString("day", DateUtils.getCurrentDateTime());
        bundle.putString("GROUP_ID", groupId);
        if (!StringUtils.isNullOrEmpty(searchKeyword)) {
            bundle.putString("intentSearchStaff", searchKeyword);
        }
        executeRequest(bundle, 70, ActionRouter.getInstance());
    }

    /**
     * Sends action 71 for one staff member. The answer arrives in onDataEvent case 71, which opens
     * showWrongPlanDialog.
     */
    private void requestStaffRoute(int staffId) {
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("staffId", String.valueOf(staffId));
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        executeRequest(bundle, 71, ActionRouter.getInstance());
    }

    /**
     * Sends action 72 with the customer list string. The answer does not carry the less2min flag,
     * so the handler reads LESS_THAN_2_MINS back from this request bundle to pick the dialog
     * title.
     */
    private void requestVisitDetails(int staffId, String staffIds, boolean less2min) {
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("STRING_LIST", staffIds);
        bundle.putString("staffId", String.valueOf(staffId));
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        bundle.putBoolean("LESS_THAN_2_MINS", less2min);
        executeRequest(bundle, 72, ActionRouter.getInstance());
    }


    private void showWrongPlanDialog(WrongPlanData data) {
        // The list view gets the main adapter's row count through updateEmptyState before it is
        // placed in the dialog.
        WrongCusListView2 wrongCusListView = new WrongCusListView2(activity, data);
        if (adapter != null) {
            wrongCusListView.updateEmptyState(adapter.getCount());
        }

        dialog = new AbstractAlertDialog(activity, this, DateUtils.getString(R.string.TEXT_WRONG_PLAN_LIST), -1, -2);
        dialog.setMainView(wrongCusListView.rootView);
        dialog.show();
    }

    private void showRouteCheckDialog(RouteCheckResult result) {
        // Dismisses any dialog still showing before the dialog field is replaced, so two dialogs
        // are not left open at once.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        WrongCusListView wrongCusListView = new WrongCusListView(activity, result);
        wrongCusListView.setResultCount(result.items.size());
        // The flag copied from the request bundle chooses between the under-2-minutes and
        // over-30-minutes titles. The content view is the same in both cases.
        if (result.lessThan2Mins) {
            dialog = new AbstractAlertDialog(activity, this, DateUtils.getString(R.string.TEXT_LESS_THAN_2_MIN), -1, -2);
        } else {
            dialog = new AbstractAlertDialog(activity, this, DateUtils.getString(R.string.TEXT_MORE_THAN_30_MIN), -1, -2);
        }
        dialog.setMainView(wrongCusListView.rootView);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onDataEvent(AppMessage msg) {
        // The action code set on the request context decides which request this answer belongs to.
        int code = msg.getContext().action;
        switch (code) {
            case 70:
                // Replaces the cached list even when the answer is null. The null case skips the
                // rebind but still closes the progress dialog.
                routeList = (RouteList) msg.getData();
                if (routeList != null) {
                    visibleRoutes = new RouteList();
                    emptyRoutes = new RouteList();
                    int len = routeList.staffList.size();
                    for (int i = 0; i < len; i++) {
                        final StaffDto item = routeList.staffList.get(i);
                        // Example: counts 0, 0, 0 put the staff row into emptyRoutes, while
                        // wrongRouteCount 2 puts it into visibleRoutes. bindRow highlights rows by
                        // this same test.
                        if (item.wrongRouteCount <= 0 && item.moreThan30MinCount <= 0 && item.lessThan2MinCount <= 0) {
                            emptyRoutes.staffList.add(item);
                        } else {
                            visibleRoutes.staffList.add(item);
                        }
                    }

                    // The adapter is given the whole routeList, with both groups of staff.
                    updateList(routeList);

                    if (adapter != null) {
                        updateListVisibility(lstList, adapter.getCount());
                    }
                }
                activity.closeProgressDialog();
                break;
            case 71:
                activity.closeProgressDialog();
                showWrongPlanDialog((WrongPlanData) msg.getData());
                break;
            case 72:
                activity.closeProgressDialog();
                // requestBody is the bundle built in requestVisitDetails, which holds the
                // LESS_THAN_2_MINS flag.
                Bundle savedbundle = (Bundle) msg.getContext().requestBody;
                RouteCheckResult result = (RouteCheckResult) msg.getData();
                result.lessThan2Mins = savedbundle.getBoolean("LESS_THAN_2_MINS");
                showRouteCheckDialog(result);
                break;
            default:
                super.onDataEvent(msg);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage errMsg) {
        // Closes the progress dialog opened by any of the three requests before the base class
        // handles the error.
        activity.closeProgressDialog();
        super.onErrorEvent(errMsg);
    }

    /**
     * A null list or null staffList leaves the rows unchanged. Otherwise the rows are replaced and
     * notifyDataSetChanged is called explicitly, because the adapter's clear and addAll overrides
     * do not notify.
     */
    private void updateList(RouteList data) {
        if (data != null && data.staffList != null) {
            adapter.clear();
            adapter.addAll(data.staffList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void receiveBroadcast(int what, Bundle data) {
        switch (what) {
            case 9:
                // Only a visible fragment reacts. It clears the search, reads the arguments again
                // and reloads.
                if (isVisible()) {
                    etInputProductInfo.setText("");
                    searchKeyword = "";
                    readArguments();
                    loadRoutes();
                }
                break;
            case 135:
                // Both branches toggle viewSearch inside contentView between GONE and VISIBLE. If
                // that view is not found, nothing changes.
                if (!AppConfig.isMockEnabled()) {
                    View viewSearch = contentView.findViewById(R.id.viewSearch);
                    if (viewSearch == null) {
                        break;
                    }
                    if (viewSearch.getVisibility() == View.GONE) {
                        viewSearch.setVisibility(View.VISIBLE);
                    } else {
                        viewSearch.setVisibility(View.GONE);
                    }
                }
                if (AppConfig.isMockEnabled()) {
                    View viewSearch = contentView.findViewById(R.id.viewSearch);
                    if (viewSearch != null) {
                        if (viewSearch.getVisibility() == View.GONE) {
                            viewSearch.setVisibility(View.VISIBLE);
                        } else {
                            viewSearch.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                super.receiveBroadcast(what, data);
                break;
        }
    }

    @Override
    public void onItemSelected3(View v, Object item) {
    }

    @Override
    public void onItemClick(int type, View v, Object item) {
        switch (type) {
            // Type 133 replays a tap on the search button. Every type, this one included, is then
            // passed to the base class.
            case 133:
                onClick(ibtSearch);
                break;
        }
        super.onItemClick(type, v, item);
    }

    @Override
    public void onItemSelected2(int event, View v, Object item) {
        // Event 51 opens the staff route. Events 71, 72 and 77 send a request only when the
        // matching count is above zero. Any other event, such as 76 from a staff code tap, is
        // ignored here.
        switch (event) {
            case 51:
                openStaffRoute(item);
                break;
            case 71:
                StaffDto rowData = (StaffDto) item;
                if (rowData.wrongRouteCount > 0) {
                    requestStaffRoute(rowData.staff.staffId);
                }
                break;
            case 72:
                rowData = (StaffDto) item;
                if (rowData.lessThan2MinCount > 0) {
                    // true marks the under-2-minutes list and false the over-30-minutes list. The
                    // flag comes back in the action 72 answer and picks the dialog title.
                    requestVisitDetails(rowData.staff.staffId, rowData.lessThan2MinCustomers, true);
                }
                break;
            case 77:
                rowData = (StaffDto) item;
                if (rowData.moreThan30MinCount > 0) {
                    requestVisitDetails(rowData.staff.staffId, rowData.moreThan30MinCustomers, false);
                }
                break;
        }
    }

    /**
     * With a group set, writes the group name and the parsed group id onto the StaffDto before
     * sending it as STAFF_DTO with action 81. That StaffDto is the same object the adapter's list
     * holds.
     */
    private void openStaffRoute(Object item) {
        StaffDto rowData = (StaffDto) item;
        Bundle bundle = new Bundle();
        if (!StringUtils.isNullOrEmpty(groupName)) {
            rowData.setGroupName(groupName);
            rowData.setGroupId(Long.valueOf(groupId));
        }
        bundle.putSerializable("STAFF_DTO", rowData);
        executeAfterRequest(bundle, 81, ActionRouter.getInstance());
    }

    /**
     * Its items list is the same one given to the ArrayAdapter constructor. The overrides read and
     * change it directly, and each row view is bound by looking up its cells and then calling
     * bindRow.
     */
    private class RouteRowAdapter extends ArrayAdapter {
        /**
         * These cell fields hold the views of the row that getView is binding at the moment.
         * bindRow reads them, so bindRow is only valid right after getView has looked them up.
         */
        View rowView;
        private TextView staffCodeText;
        private TextView staffNameText;
        private TextView overTwoMinText;
        private TextView thirtyMinText;
        private TextView twoMinText;
        private TextView outOfRouteText;
        private TextView routeStatusText;
        private TextView totalText;
        private TextView sttText;

        private ImageView locationIconAlt;
        private ImageView locationIcon;
        private Button visitButton;

        private ArrayList<StaffDto> items;
        private Context context;
        private GsnppRouteSupervisionView owner;

        @Override
        public Object getItem(int position) {
            return getRouteItem(position);
        }

        public RouteRowAdapter(Context context, int resource, ArrayList<StaffDto> items, GsnppRouteSupervisionView owner) {
            super(context, resource, items);
            this.items = items;
            this.context = context;
            this.owner = owner;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public StaffDto getRouteItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public void addAll(Collection col) {
            items.addAll(col);
        }

        /**
         * Reuses convertView when one is given. Every call looks up the cells again and sets a
         * fresh click listener on each. Each clickable cell is tagged with its position, so a tap
         * on row 3 resolves items.get(3) through getTag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Only a newly inflated row gets the shared row click listener and the background,
            // chosen by mock mode.
            if (v == null) {
                final LayoutInflater vi = LayoutInflater.from(context);
                v = vi.inflate(R.layout.rt_layout_sale_road_map_monitor_row, null);
                v.setOnClickListener(DateUtils.ROW_CLICK_LISTENER);
                if (AppConfig.isMockEnabled()) {
                    v.setBackgroundColor(BitmapUtil.getColor2(R.color.TABLE_HEADER_BG));
                } else {
                    BitmapUtil.setBackgroundResource(v, R.drawable.customer_list_row);
                }
            }

            rowView = v;
            overTwoMinText = (TextView) v.findViewById(R.id.tv230phut);
            twoMinText = (TextView) v.findViewById(R.id.tv2phut);
            thirtyMinText = (TextView) v.findViewById(R.id.tv30phut);
            routeStatusText = (TextView) v.findViewById(R.id.tvDungtuyen);
            staffCodeText = (TextView) v.findViewById(R.id.tvMaNVBH);
            sttText = (TextView) v.findViewById(R.id.tvSTT);
            staffNameText = (TextView) v.findViewById(R.id.tvNVBH);
            outOfRouteText = (TextView) v.findViewById(R.id.tvSaituyen);
            totalText = (TextView) v.findViewById(R.id.tvSodiemban);
            // In mock mode only the location icon sends event 51. Otherwise the location icon and
            // the visit button both send event 51.
            if (AppConfig.isMockEnabled()) {
                locationIcon = (ImageView) v.findViewById(R.id.img_location);
                locationIcon.setTag(position);
                locationIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.onItemSelected2(51, v, items.get((int) v.getTag()));
                    }
                });
            } else {
                locationIconAlt = (ImageView) v.findViewById(R.id.img_location);
                locationIconAlt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.onItemSelected2(51, v, items.get((int) v.getTag()));
                    }
                });
                locationIconAlt.setTag(position);
                visitButton = (Button) v.findViewById(R.id.btnVisitCus);
                visitButton.setTag(position);
                visitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.onItemSelected2(51, v, items.get((int) v.getTag()));
                    }
                });
            }

            // The staff code sends event 76, which onItemSelected2 does not handle.
            staffCodeText.setTag(position);
            staffCodeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onItemSelected2(76, v, items.get((int) v.getTag()));
                }
            });

            // The out-of-route cell sends 71, the under-2-minutes cell 72 and the over-30-minutes
            // cell 77. onItemSelected2 maps each one to a detail request.
            outOfRouteText.setTag(position);
            outOfRouteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onItemSelected2(71, v, items.get((int) v.getTag()));
                }
            });

            twoMinText.setTag(position);
            twoMinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onItemSelected2(72, v, items.get((int) v.getTag()));
                }
            });

            thirtyMinText.setTag(position);
            thirtyMinText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onItemSelected2(77, v, items.get((int) v.getTag()));
                }
            });

            // When isRouting is 0, the out-of-route and route-status cells get "0" in mock mode or
            // the blank N/A string otherwise. bindRow, called next, sets both texts again from the
            // counts.
            if (GlobalInfo.getInstance().getIsRouting() == 0) {
                if (AppConfig.isMockEnabled()) {
                    outOfRouteText.setText("0");
                    routeStatusText.setText("0");
                } else {
                    outOfRouteText.setText(R.string.TEXT_BLANK_N_A);
                    routeStatusText.setText(R.string.TEXT_BLANK_N_A);
                }
            } else {
                outOfRouteText.setVisibility(View.VISIBLE);
                routeStatusText.setVisibility(View.VISIBLE);
            }
            // Passes position + 1, so the first row is numbered 1.
            bindRow(position + 1, getRouteItem(position));
            return v;
        }

        /**
         * In mock mode the code and name go into one text, as "code - name". Otherwise they are
         * split across two views. Text colours and backgrounds are set on both branches every
         * time, because a recycled row would otherwise keep the colours of the staff it showed
         * before.
         */
        public void bindRow(int position, StaffDto data) {
            if (AppConfig.isMockEnabled()) {
                staffCodeText.setText(data.staff.staffCode + " - " + data.staff.staffName);

                if (AppConfig.isMockEnabled()) {
                    sttText.setText("" + position);
                } else {
                    sttText.setText("" + position);
                }
            } else {
                staffCodeText.setText(data.staff.staffCode + "  -  ");
                staffNameText.setText(data.staff.staffName);
                if (AppConfig.isMockEnabled()) {
                    sttText.setText("" + position);
                } else {
                    sttText.setText("" + position);
                }
            }

            // Example: visitedCount 3 and planCount 8 show "3/8".
            totalText.setText(data.visitedCount + "/" + data.planCount);
            routeStatusText.setText("" + data.correctRouteCount);
            overTwoMinText.setText("" + data.between2And30MinCount);
            thirtyMinText.setText("" + data.moreThan30MinCount);
            twoMinText.setText("" + data.lessThan2MinCount);
            outOfRouteText.setText("" + data.wrongRouteCount);
            // Each problem count above zero gets the COLOR_USER_NAME text colour, and zero or less
            // resets it to black.
            if (data.wrongRouteCount > 0) {
                outOfRouteText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_USER_NAME));
            } else {
                outOfRouteText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
            }
            if (data.lessThan2MinCount > 0) {
                twoMinText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_USER_NAME));
            } else {
                twoMinText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
            }

            if (data.moreThan30MinCount > 0) {
                thirtyMinText.setTextColor(BitmapUtil.getColor2(R.color.COLOR_USER_NAME));
            } else {
                thirtyMinText.setTextColor(BitmapUtil.getColor2(R.color.BLACK));
            }

            // The same three-count test used when sorting rows in case 70. A row that passes is
            // tinted with INVAILD_COLOR, per cell in mock mode, or through llMain otherwise.
            if (data.wrongRouteCount > 0 || data.moreThan30MinCount > 0 || data.lessThan2MinCount > 0) {
                if (AppConfig.isMockEnabled()) {

                    totalText.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
                    routeStatusText.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
                    outOfRouteText.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
                    overTwoMinText.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
                    thirtyMinText.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
                    twoMinText.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
                    if (AppConfig.isMockEnabled()) {
                        locationIcon.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
                    } else {
                        visitButton.setBackgroundColor(BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
                    }
                    rowView.findViewById(R.id.llmainleft)
                            .setBackgroundColor(BitmapUtil.getColor2(R.color.INVAILD_COLOR));
                    rowView.findViewById(R.id.llmainright)
                            .setBackgroundColor(BitmapUtil.getColor2(R.color.INVAILD_COLOR));
                    rowView.findViewById(R.id.llmap)
                            .setBackgroundColor(BitmapUtil.getColor2(R.color.INVAILD_COLOR));
                } else {
                    rowView.findViewById(R.id.llMain)
                            .setBackgroundColor(BitmapUtil.getColor2(R.color.INVAILD_COLOR));
                }
            } else {
                // The rows with no problem counts are reset to white, mirroring the highlighted
                // branch above.
                if (AppConfig.isMockEnabled()) {
                    totalText.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
                    routeStatusText.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
                    outOfRouteText.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
                    overTwoMinText.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
                    thirtyMinText.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
                    twoMinText.setBackgroundColor(DateUtils.getColor(R.color.WHITE));

                    if (AppConfig.isMockEnabled()) {
                        locationIcon.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
                    } else {
                        visitButton.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
                    }

                    // Adds 15 dp of horizontal padding to the name, and only on this mock-mode
                    // branch.
                    staffNameText.setPadding(ViewUtils.dpToPx(15), 0, ViewUtils.dpToPx(15), 0);

                    rowView.findViewById(R.id.llmainleft)
                            .setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                    rowView.findViewById(R.id.llmainright)
                            .setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                    rowView.findViewById(R.id.llmap)
                            .setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                } else {
                    rowView.findViewById(R.id.llMain)
                            .setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView once the view has been destroyed.
        unbinder.unbind();
    }
}
