/*
 * Base activity for screens with a left navigation drawer. It builds an expandable menu from the
 * list that subclasses supply through getMenuItems. It tracks which group is open and which group
 * or child is selected, and sends picks to onGroupSelected and onSelectionChanged. Before leaving
 * a screen with unsaved input it shows a confirm dialog, and the answer returns through
 * onItemClick with the target group and child in a Bundle. It also runs the sync, exit and logout
 * flows through TransactionProcessManager, copies config rows from DatabaseManager into the
 * GlobalInfo singleton, and reacts to broadcasts by rebuilding the menu or toggling the warning
 * icon.
 */
package com.jalrolix.function.view;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.common.controller.FragmentFactory;
import com.jalrolix.common.control.MenuExpandableAdapter;
import com.jalrolix.common.menu.MenuItem2;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.util.AlarmSyncData;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.common.util.TransactionProcessManager;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.ChangePasswordFragment;
import com.jalrolix.common.view.FragmentUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dto.debit.Config;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.dto.view.OrderPermissionData;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.sale.customer.AddCustomerFragment;
import com.jalrolix.function.sale.order.SaleOrderFragment;
import com.jalrolix.function.supervisor.customer.SupervisorAddCustomerFragment;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Lop Base cua cac Activity Lam viec co menu ben trai
 *
 */
public class RoleActivity extends GlobalBaseActivity implements OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    /**
     * A menu item type, not a position; onGroupClick treats items of this type (and of type 600)
     * as actions, so it consumes the click and calls onGroupSelected without any expand or
     * selection handling.
     */
    public static final int GROUP_LOGOUT = 9999;
    /**
     * Request codes handed to ViewUtils.showConfirmDialog; the chosen button's code comes back as
     * the action argument of onItemClick.
     */
    public static final int REQUEST_LOGOUT = 100;
    public static final int REQUEST_LOGOUT_DENY = 101;
    /**
     * Exit codes are used by onBackPressed when only one back-stack entry remains.
     */
    public final static int REQUEST_EXIT_AGREE = 1;
    public final static int REQUEST_EXIT_DENY = 2;
    /**
     * Leave-confirm codes are used by showConfirmExit; on agree, onItemClick reads "group" and
     * "child" from the Bundle that was passed with the dialog.
     */
    public static final int REQUEST_CONFIRM_AGREE = 14;
    public static final int REQUEST_CONFIRM_DENY = 15;
    /**
     * Index in this list equals the ExpandableListView group position; the index fields below all
     * refer to it. It is refilled from getMenuItems in initMenu and setupMenuListeners.
     */
    protected ArrayList<MenuItem2> menuItems;
    TextView staffNameView, staffCodeView;
    private DrawerLayout drawerLayout;
    private RelativeLayout infoLayout;
    private ArrayList<Long> saleOrderIds = new ArrayList<Long>();
    private ArrayList<Long> pendingIds = new ArrayList<Long>();
    /**
     * Group most recently expanded through the expand listener, or -1 when none; showLeadFragment
     * resets it to -1.
     */
    private int openGroupIndex = -1;
    /**
     * Last group/child pair passed to updateSelection; -1 means no child is selected.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    private LinearLayout avatarLayout;
    private MenuExpandableAdapter menuAdapter;
    private TextView changePassView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, because bindViews looks its views up with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_view);
        menuIconView.setVisibility(View.VISIBLE);
        bindViews();
        TransactionProcessManager.getInstance().setMode(2);
        syncButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only acts when no progress dialog is visible, so a second tap cannot
                // start a second sync while one is running.
                if(getProgressDialog() == null || getProgressDialog() != null && !getProgressDialog().isShowing()) {
                    // If the shared data is not ready yet, the button reloads data instead of
                    // syncing.
                    if (GlobalInfo.getInstance().viewStateHolder.isDataReady) {
                        if (ViewUtils.isSimValid()) {
                            showProgressDialog(StringUtils.getString(RoleActivity.this, R.string.updating));

                            // Without network, startSync(0) runs here. With network, startSync is
                            // not called; the manager is switched to mode 4 and syncAction is set
                            // to 0.
                            if (!ViewUtils.isNetworkAvailable()) {
                                startSync(0);
                            } else {
                                TransactionProcessManager.getInstance().switchMode(4);
                                syncAction = 0;

                            }
                        } else {
                            // Shown when the SIM check fails; no sync starts and no progress
                            // dialog is opened.
                            showToastMessage(DateUtils
                                    .getString(R.string.TEXT_USE_NUMBER_VIETTEL));
                        }
                    } else {
                        showProgressDialog(StringUtils.getString(RoleActivity.this, R.string.loading));
                        reloadData();
                    }
                }
            }
        });
        // The config is loaded before dataChanged is cleared, so only a change after creation
        // makes broadcast 9 rebuild the menu.
        loadGlobalConfig();
        GlobalInfo.getInstance().dataChanged = false;
        // the daily sync reminder at the server's timeAlarmSyncData
        AlarmSyncData.getInstance().ensureScheduled();
    }

    /**
     * Binds the staff header that bindViews inflated, so bindViews must run first. initMenu calls
     * this on each rebuild, which re-reads the profile and re-sets the listeners.
     */
    private void initStaffViews() {
        staffNameView = (TextView) infoLayout.findViewById(R.id.tvStaffName);
        staffCodeView = (TextView) infoLayout.findViewById(R.id.tvStaffCode);
        avatarLayout = (LinearLayout) infoLayout.findViewById(R.id.llInfoAvatar);
        changePassView = (TextView) infoLayout.findViewById(R.id.tvChangePass);

        staffNameView.setText(GlobalInfo.getInstance().getProfile().getUserInfo().staffName);
        staffCodeView.setText(GlobalInfo.getInstance().getProfile().getUserInfo().staffCode);

        // OR-ing in the underline flag keeps the paint flags the view already has.
        changePassView.setPaintFlags(changePassView.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        changePassView.setOnClickListener(this);

        avatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the signed-in staff's details, then flips the drawer.
                openCustomerDetail();
                toggleDrawer();
            }
        });
    }

    /**
     * Group names are shown only for users whose roleType is 2; for other users the view keeps
     * whatever visibility the layout gives it.
     */
    public void showStaffGroups() {
        if (GlobalInfo.getInstance().getProfile().getUserInfo().roleType == 2) {
            TextView tvStaffGroups = (TextView) infoLayout.findViewById(R.id.tvStaffGroups);
            tvStaffGroups.setText(GlobalInfo.getInstance().getProfile().getUserInfo().groupNames);
            tvStaffGroups.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == menuButton) {
            toggleDrawer();
        } else if (v == changePassView){
            // With group -1 the group-0 and leaf checks in confirmLeaveGroup are both false, so
            // showConfirmExit runs. If it opens a dialog, the agree answer returns group -1, and
            // onItemClick maps that to showLeadFragment.
            boolean blockLeavePrompt = confirmLeaveGroup(-1, -1);
            if (!blockLeavePrompt) {
                showLeadFragment();
                toggleDrawer();
            }
        } else if (v == backButton) {
            onBackPressed();
        }

    }

    /**
     * The staff's own name and code are put under the CUSTOMER_ keys and sent as event 240 to
     * SaleActionHandler.
     */
    private void openCustomerDetail() {
        Bundle extra = new Bundle();
        extra.putString("CUSTOMER_NAME", GlobalInfo.getInstance().getProfile().getUserInfo().staffName);
        extra.putString("CUSTOMER_CODE", GlobalInfo.getInstance().getProfile().getUserInfo().staffCode);

        sendViewEvent(extra, 240, SaleActionHandler.getInstance());
    }

    /**
     * Hides the keyboard at once and flips the drawer 100 ms later. The open/closed check runs
     * when the Runnable fires, not at call time. new Handler() binds to the calling thread's
     * Looper, so this must be called on a Looper thread such as the UI thread.
     */
    public void toggleDrawer() {
        ViewUtils.hideKeyboard(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawerLayout.isDrawerOpen(menuLayout))
                    drawerLayout.closeDrawers();
                else
                    drawerLayout.openDrawer(menuLayout);
            }

        }, 100);
    }

    /**
     * Same 100 ms delay as toggleDrawer, but it only closes and does nothing if the drawer is
     * already closed.
     */
    public void closeDrawer() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (drawerLayout.isDrawerOpen(menuLayout))
                    drawerLayout.closeDrawers();
            }

        }, 100);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // Back presses are ignored while a fragment shows progress.
        if(!FragmentUtils.hasProgressShowing(fm)) {
            // One entry left means the last screen, so the user is asked to confirm exit instead
            // of popping; the answer arrives as REQUEST_EXIT_AGREE or REQUEST_EXIT_DENY.
            if (fm.getBackStackEntryCount() == 1) {
                ViewUtils.showConfirmDialog(
                        this, this,
                        StringUtils.getString(this, R.string.TEXT_CONFIRM_EXIT),
                        StringUtils.getString(this, R.string.TEXT_AGREE),
                        REQUEST_EXIT_AGREE,
                        StringUtils.getString(this, R.string.TEXT_DENY),
                        REQUEST_EXIT_DENY, null);
            } else {
                // The last tag is dropped from GlobalInfo before the pop, which keeps its tag
                // stack in step with the back stack; showConfirmExit reads that stack through
                // getCurrentTag.
                clearPendingState();
                GlobalInfo.getInstance().removeLastTag();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(int action, View control, Object data) {
        // Receives confirm-dialog answers by their request codes; unknown codes go to the base
        // class.
        switch (action) {
            case REQUEST_CONFIRM_AGREE:
                // Missing keys default to -1. For example, group -1 leads to showLeadFragment,
                // group 3 with child 2 leads to selectChild(3, 2) and a drawer flip, and group 3
                // with child -1 leads to selectGroup(3).
                Bundle b = (Bundle) data;
                int group = b.getInt("group", -1);
                int child = b.getInt("child", -1);

                if (group < 0) {
                    showLeadFragment();
                    toggleDrawer();
                } else if (child >= 0) {
                    selectChild(group, child);
                    toggleDrawer();
                } else {
                    selectGroup(group);
                }
                break;

            // Deny leaves the user on the current fragment and changes no menu state.
            case REQUEST_CONFIRM_DENY:

                break;


            // With a valid SIM and network, a forced sync starts under a progress dialog and the
            // activity is not finished here. Otherwise the timer stops, logout is flagged and the
            // user goes back to login.
            case REQUEST_LOGOUT:
                LogUtils.log("User Logout App", "Click logout menu", 2);

                if (ViewUtils.isSimValid()) {
                    if (ViewUtils.isNetworkAvailable()) {
                        showProgressDialog(StringUtils.getString(getApplicationContext(), R.string.MSG_UPDATE_FOR_LOGOUT));
                        TransactionProcessManager.getInstance().startForcedSync();

                    } else {
                        TransactionProcessManager.getInstance().stopTimer();
                        GlobalInfo.getInstance().setLogout(true);
                        ViewUtils.backToLogin(this);
                    }
                } else {
                        TransactionProcessManager.getInstance().stopTimer();
                        GlobalInfo.getInstance().setLogout(true);
                        ViewUtils.backToLogin(this);
                }
                break;

            // With a valid SIM and network, the exit waits on a sync tagged 3333 and breaks out
            // before finish. In every other case it broadcasts action 5, stops the timer and
            // finishes at once.
            case REQUEST_EXIT_AGREE:
                if (ViewUtils.isSimValid()) {
                    if (ViewUtils.isNetworkAvailable()) {
                        showProgressDialog(StringUtils.getString(getApplicationContext(),
                                R.string.updating_exit));
                        TransactionProcessManager.getInstance().switchMode(4);
                        syncAction = 3333;
                        startSync(3333);
                        break;
                    }
                }
                broadcastAction(5, new Bundle());
                TransactionProcessManager.getInstance().stopTimer();
                finish();
                break;

            default:
                super.onItemClick(action, control, data);
                break;
        }
    }

    /**
     * Marks the previously open group active and clears the open index. selectChild(-1, -1) then
     * clears every group and child selection without calling onSelectionChanged. Finally
     * FragmentFactory gets event 11 with ChangePasswordFragment's tag as the lead fragment.
     */
    private void showLeadFragment() {
        if (openGroupIndex >= 0) menuItems.get(openGroupIndex).setActive(true);
        openGroupIndex = -1;
        selectChild(-1, -1);
        Bundle b = new Bundle();
        b.putBoolean("isLeadFragment", true);
        b.putInt("actionLeadFragment", 11);
        b.putString("leadFragmentTag", ChangePasswordFragment.TAG);
        sendViewEvent(b, 11, FragmentFactory.getInstance());
    }

    @Override
    public void onReceiveBroadcast(int action, Bundle extras) {
        switch (action) {
            // Reloads config on each broadcast 9, but rebuilds the menu only when dataChanged is
            // set, and clears the flag after the rebuild.
            case 9:
                loadGlobalConfig();
                if (GlobalInfo.getInstance().dataChanged) {
                    initMenu();
                    GlobalInfo.getInstance().dataChanged = false;
                }
                break;

            // Sent by applyOrderPermissions right after hasOrderRights is updated, so the icon
            // follows that flag.
            case 27:
                if (GlobalInfo.getInstance().viewStateHolder.hasOrderRights) {
                    showWarningIcon(true);
                } else {
                    showWarningIcon(false);
                }
                break;


            case 119: {
                // Only the activity that GlobalInfo holds as current updates the shared id list
                // and the icon.
                if(GlobalInfo.getInstance().currentActivity != null && GlobalInfo.getInstance().currentActivity.equals(this)) {
                    // Bundle.getLong returns 0 when the key is absent, so a missing id is stored
                    // as "0".
                    String so_id = String.valueOf(extras.getLong("INTENT_SALE_ORDER_ID"));
                    // The contains check keeps the ids unique; they are kept as Strings, not
                    // longs.
                    if (!GlobalInfo.getInstance().viewStateHolder.syncedOrderIds.contains(so_id)) {
                        GlobalInfo.getInstance().viewStateHolder.syncedOrderIds.add(so_id);
                    }

                    // The icon stays on while either warning list is non-empty, not only when this
                    // order was added.
                    if (GlobalInfo.getInstance().viewStateHolder.warningItems.size() > 0 || GlobalInfo.getInstance().viewStateHolder.orderWarningItems.size() > 0) {
                        showWarningIcon(true);
                    } else {
                        showWarningIcon(false);
                    }
                }
            }
            break;
            case 195: {
                // Closes any progress dialog before the router acts on the result.
                closeProgressDialog();
                RequestContext context = new RequestContext();
                // The fragment result code travels as action to the router; this activity is
                // passed in extraValue.
                context.action =  extras.getInt("actionFragmentSwitchShop");
                context.extraValue = this;
                ActionRouter.getInstance().onAfterRequest(context);
            }
            break;
            case 211:
                if(GlobalInfo.getInstance().currentActivity != null && GlobalInfo.getInstance().currentActivity.equals(this)) {
                    // Same flow as case 119, for feedback ids instead of order ids.
                    long feedback_id = extras.getLong("INTENT_FEEDBACK_ID");
                    if (!GlobalInfo.getInstance().viewStateHolder.syncedFeedbackIds.contains(String.valueOf(feedback_id))) {
                        GlobalInfo.getInstance().viewStateHolder.syncedFeedbackIds.add(String.valueOf(feedback_id));
                    }

                    if (GlobalInfo.getInstance().viewStateHolder.warningItems.size() > 0 || GlobalInfo.getInstance().viewStateHolder.orderWarningItems.size() > 0) {
                        showWarningIcon(true);
                    } else {
                        showWarningIcon(false);
                    }
                }
                break;
            default:
                super.onReceiveBroadcast(action, extras);
                break;
        }
    }

    /**
     * Looks up the drawer views once per activity. The header is inflated without a parent and
     * added before any adapter is set, as ExpandableListView requires on older Android versions.
     */
    private void bindViews() {
        menuListView = (ExpandableListView) findViewById(R.id.lvMenu);
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_main_infor_view, null);
        infoLayout = (RelativeLayout) headerView.findViewById(R.id.rlInfo);

        infoLayout.setOnClickListener(this);

        menuListView.addHeaderView(headerView);

        menuLayout = (LinearLayout) findViewById(R.id.lnMenu);

        drawerLayout = (DrawerLayout) findViewById(R.id.mDrawerLayout);
        // setFitsSystemWindows(true) makes the drawer layout apply system window insets.
        drawerLayout.setFitsSystemWindows(true);
    }

    @Override
    protected void initMenu() {
        menuItems = getMenuItems();

        menuAdapter = new MenuExpandableAdapter(this, menuItems);

        initStaffViews();
        showStaffGroups();
        menuListView.setAdapter(menuAdapter);

        menuListView.setOnGroupClickListener(this);
        menuListView.setOnChildClickListener(this);
        menuListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a regular group collapses the previously open one, so at most one
                // regular group stays open; footer groups are not tracked here.
                if (!isSpecialGroup(groupPosition)) {
                    if (groupPosition != openGroupIndex) menuListView.collapseGroup(openGroupIndex);
                    openGroupIndex = groupPosition;
                }
            }
        });

        menuListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Every group of type 200 is flagged expanded. openGroupByType then opens the last group
        // of type 200, or group 0 if there is none.
        if (menuItems != null && menuItems.size() != 0) {
            for (int i = 0; i < menuItems.size(); i++)
                if (menuItems.get(i).type == 200) {
                    menuItems.get(i).setExpanded(true);
                }
        }
        openGroupByType(200);

        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        boolean blockCollapse = false;
        if (menuItems.get(groupPosition).type == GROUP_LOGOUT || menuItems.get(groupPosition).type == 600) {
            toggleDrawer();
            onGroupSelected(groupPosition);
            return true;
        }

        if (menuItems.get(groupPosition).getChildren() == null) {
            blockCollapse = confirmLeaveGroup(groupPosition, -1);
        }

        if (!blockCollapse) {
            menuItems.get(groupPosition).setActive(true);
            if (menuItems.get(groupPosition).isExpanded())
                menuItems.get(groupPosition).setExpanded(true);
            else
                menuItems.get(groupPosition).setExpanded(false);
            // isMenuViewShown comes from the base class. Re-clicking the already-open leaf only
            // flips the drawer; any other click goes through selectGroup.
            if (isMenuViewShown && openGroupIndex == groupPosition) {
                if (menuItems.get(groupPosition).getChildren() == null) {
                    toggleDrawer();
                }
            } else {
                selectGroup(groupPosition);
            }
        }
        return false;
    }

    /**
     * Clears the selected flag on every group first, so at most one group ends up selected.
     */
    private void selectGroup(int groupPosition) {
        if (menuItems != null && !(menuItems.size()<0)) {
            for (MenuItem2 groupItem : menuItems) {
                groupItem.setSelected(false);
                menuAdapter.notifyDataSetChanged();
            }
        }

        // Footer groups skip the selection flags and go straight to onGroupSelected.
        if (isSpecialGroup(groupPosition)) {
            onGroupSelected(groupPosition);
            menuAdapter.notifyDataSetChanged();
        } else {
            menuItems.get(groupPosition).setSelected(true);
            if (openGroupIndex >= 0) {
                menuItems.get(openGroupIndex).setSelected(false);
            }
            // A group with children only refreshes the list, and a child is chosen later through
            // onChildClick. A leaf group clears the child selection, reports itself, and flips the
            // drawer.
            if (menuItems.get(groupPosition).getChildren() != null) {
                menuAdapter.notifyDataSetChanged();
            } else {
                updateSelection(-1, -1);
                onGroupSelected(groupPosition);
                menuAdapter.notifyDataSetChanged();
                toggleDrawer();
            }
        }
    }

    /**
     * isDisabledGroup returns false for every position, so only the footer group counts here.
     */
    private boolean isSpecialGroup(int groupPosition) {
        return isFooterGroup(groupPosition) || isDisabledGroup(groupPosition);
    }

    private boolean isDisabledGroup(int groupPosition) {
        return false;
    }

    /**
     * The footer is the last menu group, and only for users whose roleType is 2 and whose
     * groupList is non-null with a size other than 1. For example, with 3 groups in groupList and
     * 8 menu items, position 7 is the footer.
     */
    private boolean isFooterGroup(int groupPosition) {
        return GlobalInfo.getInstance().getProfile().getUserInfo().groupList != null
                && GlobalInfo.getInstance().getProfile().getUserInfo().roleType == 2
                && GlobalInfo.getInstance().getProfile().getUserInfo().groupList.size() != 1
                && groupPosition == menuItems.size() - 1;
    }

    /**
     * First clears the child flags of the previously selected group if that group is still in
     * range and has children. Then it flags the new child if the group is in range. Callers pass
     * childPos >= 0 whenever groupPositon names a group with children, and -1/-1 only clears. The
     * new pair is recorded even when nothing was flagged.
     */
    void updateSelection(int groupPositon, int childPos) {
        if (selectedGroup >= 0
                && menuItems.size() > selectedGroup
                && menuItems.get(selectedGroup).getChildren() != null
                && menuItems.get(selectedGroup).getChildren().size() > selectedChild) {
            for (MenuItem2 childItem : menuItems.get(selectedGroup).getChildren()) {
                childItem.setSelected(false);
            }
        }

        if (groupPositon >= 0
                && menuItems.size() > groupPositon
                && menuItems.get(groupPositon).getChildren() != null
                && menuItems.get(groupPositon).getChildren().size() > childPos) {
            menuItems.get(groupPositon).getChildren().get(childPos).setSelected(true);
        }
        selectedGroup = groupPositon;
        selectedChild = childPos;
    }

    /**
     * Group flags are cleared because a child selection replaces a group selection.
     * onSelectionChanged fires only for real positions, so (-1, -1) just clears.
     */
    private void selectChild(int groupPosition, int childPosition) {
        if (menuItems != null && !(menuItems.size()<0)) {
            for (MenuItem2 groupItem : menuItems) {
                groupItem.setSelected(false);
            }
        }

        updateSelection(groupPosition, childPosition);
        menuAdapter.notifyDataSetChanged();
        if (groupPosition >= 0 && childPosition >= 0)
            onSelectionChanged(groupPosition, childPosition);
    }

    @Override
    public boolean onChildClick(ExpandableListView arg0, View v, int groupPos,
                                int childPos, long id) {
        // For a child click at group > 0, the children list is non-null and childPos >= 0, so
        // confirmLeaveGroup calls showConfirmExit. Only children of group 0 skip the check.
        boolean blockCollapse = confirmLeaveGroup(groupPos, childPos);
        if (!blockCollapse) {
            // Re-clicking the child that is already selected while the menu is shown does not
            // re-select it, but still flips the drawer.
            if (!isMenuViewShown || !(selectedGroup == groupPos && selectedChild == childPos))
                selectChild(groupPos, childPos);
            toggleDrawer();
        }
        return false;
    }

    /**
     * menuItems must hold groupIndex, so an empty list fails here. expandGroup triggers the expand
     * listener, which records openGroupIndex. A group with children opens on its first child; a
     * leaf is reported through onGroupSelected.
     */
    public void openGroup(int groupIndex) {
        menuItems.get(groupIndex).setSelected(true);
        menuItems.get(groupIndex).setActive(true);
        menuListView.expandGroup(groupIndex);
        if (menuItems.get(groupIndex).getChildren() != null)
            selectChild(groupIndex, 0);
        else
            onGroupSelected(groupIndex);
    }

    /**
     * The last group with a matching type wins, and group 0 is used when none matches. For
     * example, types [100, 200, 300, 200] with type 200 give index 3.
     */
    public void openGroupByType(int type) {
        int index = 0;
        if (menuItems != null && menuItems.size() != 0) {
            for (int i = 0; i < menuItems.size(); i++)
                if (menuItems.get(i).type == type) {
                    index = i;
                }
        }
        openGroup(index);
    }

    /**
     * Returns the field unchanged, so a subclass must override this or fill menuItems before
     * initMenu or setupMenuListeners runs.
     */
    protected ArrayList<MenuItem2> getMenuItems() {
        return menuItems;
    }

    /**
     * Empty hook; subclasses override it to handle picks made in a customer dialog.
     */
    public void onDialogResult(String dialogTag, String action,
                               CustomerDetailModel selectedItem, Object customData) {
    }

    /**
     * Empty hook called by selectChild with the newly selected group and child.
     */
    protected void onSelectionChanged(int gNumber, int cNumber) {
    }

    // Shows the picked date as dd/MM/yyyy
    @Override
    protected void onDateSet(DatePicker view, int year, int month, int day)  {
        // DatePicker months run 0 to 11, hence the + 1 below. For example, day 7 with month index
        // 8 gives "07" and "09" after padding.
        super.onDateSet(view, year, month, day);
        String strDay = String.valueOf(day);
        String strMonth = String.valueOf(month + 1);
        if(day < 10) {
            strDay = "0" + strDay;
        }
        if(month + 1 < 10){
            strMonth = "0" + strMonth;
        }
        // currentDatePicker comes from the base class; when it is null, the picked date is not
        // shown anywhere.
        if(currentDatePicker != null){
            currentDatePicker.setText(strDay + "/" + strMonth + "/" + year);
            currentDatePicker.setTextColor(getResources().getColor(R.color.BLACK));
        }
    }

    /**
     * Sets hasOrderRights from a chain of fallbacks: true if any summary row has status "0", "1",
     * "3" or "4", else if staffOrders > 0, else if the shared order warning list is non-empty.
     * Only the count of matching rows is used. Broadcast 27 then makes onReceiveBroadcast update
     * the icon. A null argument leaves the flag and the icon unchanged.
     */
    public void applyOrderPermissions(OrderPermissionData permissions) {
        if(permissions != null) {
            ArrayList<Object> plans = new ArrayList<Object>();
            int countType = permissions.recordSummary.size();
            for(int i = 0; i < countType; i++){
                if("0".equals(permissions.recordSummary.get(i).statusValue)
                        || "1".equals(permissions.recordSummary.get(i).statusValue)
                        || "3".equals(permissions.recordSummary.get(i).statusValue)
                        || "4".equals(permissions.recordSummary.get(i).statusValue)){
                    plans.add(permissions.recordSummary.get(i).objectId);
                }
            }
            boolean hasPlan = plans.size() > 0;
            if(!hasPlan) {
                hasPlan = permissions.staffOrders > 0;
            }
            if(!hasPlan && GlobalInfo.getInstance().viewStateHolder.orderWarningItems.size() > 0) {
                hasPlan = true;
            }
            GlobalInfo.getInstance().viewStateHolder.hasOrderRights = hasPlan;
            broadcastAction(27, new Bundle());
        }
    }

    public void requestMenuConfig() {
        // The request body is an empty Bundle and this activity is passed in extraValue. The reply
        // is matched by action 122 in onDataEvent.
        RequestContext context = new RequestContext();
        context.requestBody = new Bundle();
        context.extraValue = this;
        context.action = 122;
        SaleActionHandler.getInstance().handleAction(context);
    }

    @Override
    public void onDataEvent(AppMessage message) {
        // Results are matched by the action set when the request was sent; 122 is the one from
        // requestMenuConfig.
        switch (message.getContext().action) {
            case 122:
                // applyOrderPermissions ignores a null payload, so a reply without data changes
                // nothing.
                OrderPermissionData permissions = (OrderPermissionData) message.getData();
                applyOrderPermissions(permissions);
                break;
            default:
                super.onDataEvent(message);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage message) {
        // No extra error handling for this screen; everything goes to the base class.
        super.onErrorEvent(message);
    }

    // load cac cau hinh global
    protected void loadGlobalConfig() {
        // If the query throws, the exception is logged and treated as an empty list, so every
        // GlobalInfo setting keeps its previous value.
        ArrayList<Config> configs = null;
        try {
            configs = DatabaseManager.getInstance().getStatusList();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        if (configs != null && configs.size() > 0) {
            int size = configs.size();
            for (int i = 0; i < size; ++i) {
                // Each row goes to the first setter whose key matches, and continue skips the rest
                // of the chain; unknown keys are ignored. If a key appears twice, the later row
                // overwrites the earlier one. The raw item.value is passed to the setters
                // unchanged.
                if ("CF_IS_ORDER_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setIsOrderAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_ROUTING".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setIsRouting(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_CUSTOMER_WAITING".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setCustomerWaiting(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_CUSTOMER_ADDING_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setCustomerAddingAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_PRICE_EDITING_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setPriceEditingAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_NUM_DAYS_APPROVE".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setNumDaysApprove(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_FEEDBACK_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setFeedbackAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_STOCK_TOTAL_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setStockTotalAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_DISPLAY_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setDisplayAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_CHECK_INVENTORY_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setCheckInventoryAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_USE_PROMOTION_TYPE".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setPromotionType(configs.get(i).item.value);
                    continue;
                }
                if ("CF_ANCHOR_DATE_TO_CAL_AMOUNT".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setAnchorDateToCalAmount(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_VAT_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setVatAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_CURRENCY".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setCurrency(configs.get(i).item.value);
                    continue;
                }
                if ("CF_CURRENCY_UNIT".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setCurrencyUnit(configs.get(i).item.value);
                    continue;
                }
                if ("CF_AMOUNT_CAL_BY_OBJECT".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setAmountCalByObject(configs.get(i).item.value);
                    continue;
                }
                if ("CF_CONFIG_MAPTYPE".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setMapType(configs.get(i).item.value);
                    continue;
                }
                if ("CF_NUM_FLOAT".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setNumFloat(configs.get(i).item.value);
                    continue;
                }
                if ("CF_HOW_TO_SHOW_PRICE".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setHowToShowPrice(configs.get(i).item.value);
                    continue;
                }
                if ("CF_ALLOW_EDIT_PROMOTION".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setAllowEditPromotion(configs.get(i).item.value);
                    continue;
                }
                if ("CF_ALLOW_SEND_POSITION_WHEN_NOTACTVIE".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setAllowSendPositionWhenInactive(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_AUTO_LOGOUT".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setIsAutoLogout(configs.get(i).item.value);
                    continue;
                }
                if ("CF_TIME_OUT_IDLE".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setTimeOutIdle(configs.get(i).item.value);
                    continue;
                }
                if ("CF_IS_RETURN_ALLOWED".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setReturnAllowed(configs.get(i).item.value);
                    continue;
                }
                if ("CF_STAFF_PRODUCT".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setStaffProduct(configs.get(i).item.value);
                    continue;
                }
                if ("CF_USE_SIM_VIETTEL".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setUseSimViettel(configs.get(i).item.value);
                    continue;
                }
                if ("CF_RADIUS_OF_POSITION".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setRadiusPosition(configs.get(i).item.value);
                    continue;
                }
                if("CF_CHECK_BEYOND_ROUTING".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setCheckBeyondRouting(configs.get(i).item.value);
                    continue;
                }
                if("CF_CHECK_REMAIN_ALL_PRODUCT".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setCheckRemainAllProduct(configs.get(i).item.value);
                    continue;
                }

                if("CF_STORE_MUTUAL_PROMOTION_PERCENT".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setStoreMutualPromotionPercent(configs.get(i).item.value);
                    continue;
                }

                if("CF_STORE_MUTUAL_PROMOTION_PERCENT_AUTO".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setStoreMutualPromotionPercentAuto(configs.get(i).item.value);
                    continue;
                }

                if("CF_MIN_VISITED_TIME".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setMinVisitedTime(configs.get(i).item.value);
                    continue;
                }

                if("CF_RADIUS_VISIT_CAPTURE".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setRadiusVisitCapture(configs.get(i).item.value);
                    continue;
                }

                if("CF_NOT_NEED_APPROVE_SALE_ORDER".equals(configs.get(i).key)) {
                    GlobalInfo.getInstance().setNotNeedApproveSaleOrder(configs.get(i).item.value);
                    continue;
                }

                if("CF_NV_EDIT_CUS_ADDRESS_PERMISSION".equals(configs.get(i).key)) {
                    // This is the last check, so no continue is needed after it.
                    GlobalInfo.getInstance().setEditCusAddressPermission(configs.get(i).item.value);
                }
            }
        }
    }

    // Returns true when a leave confirmation dialog was shown
    private boolean confirmLeaveGroup(int groupPosition, int childPosition) {
        boolean showExitConfirm;
        // True for group 0, and for group > 0 in the mixed case (child < 0 with children, or child
        // > 0 without children); true skips the prompt. Traces: (-1, -1) gives false; (4, -1) with
        // null children gives false because the second clause fails; (4, 2) with children gives
        // false because the first clause fails. Short-circuiting keeps menuItems.get from seeing a
        // negative index.
        boolean isChangePasswordGroup = (groupPosition > 0
                && (childPosition < 0 || menuItems
                .get(groupPosition).getChildren() == null)
                && (childPosition > 0 || menuItems
                        .get(groupPosition).getChildren() != null)
                || groupPosition == 0);

        if (isChangePasswordGroup) {
            showExitConfirm = false;
        } else {
            Bundle extras = new Bundle();
            extras.putInt("group", groupPosition);
            extras.putInt("child", childPosition);
            showExitConfirm = showConfirmExit(extras);
        }

        return showExitConfirm;
    }

    /**
     * Decides by the fragment tag that GlobalInfo holds as current. For SaleOrderFragment, a
     * non-empty getConfirmExitMessage means there is something to lose. For the two customer
     * fragments, hasUnsavedInput decides, and the text depends on edit versus create mode. When it
     * returns true, the same extras come back through REQUEST_CONFIRM_AGREE and the caller must
     * not navigate itself.
     */
    private boolean showConfirmExit(Bundle extras) {
        boolean showLeaveConfirm = false;
        String message = null;

        if(SaleOrderFragment.CLASS_NAME.equals(GlobalInfo.getInstance().getCurrentTag())){
            SaleOrderFragment fragment = (SaleOrderFragment) getFragmentManager().findFragmentByTag(SaleOrderFragment.CLASS_NAME);
            if(fragment != null){
                message = fragment.getConfirmExitMessage();
                if(!StringUtils.isNullOrEmpty(message)){
                    showLeaveConfirm = true;
                }
            }

        } else if (AddCustomerFragment.FRAGMENT_TAG.equals(GlobalInfo.getInstance().getCurrentTag())) {
            AddCustomerFragment fragment = (AddCustomerFragment) getFragmentManager().findFragmentByTag(AddCustomerFragment.FRAGMENT_TAG);
            if (fragment != null && fragment.hasUnsavedInput()) {
                showLeaveConfirm = true;
                if (fragment.editMode) {
                    message = StringUtils.getString(this,
                            R.string.TEXT_CONFIRM_EXIT_EDIT_CUSTOMER);
                } else {
                    message = StringUtils.getString(this,
                            R.string.TEXT_CONFIRM_EXIT_CREATE_CUSTOMER);
                }
            }
        } else if (SupervisorAddCustomerFragment.TAG.equals(GlobalInfo.getInstance().getCurrentTag())) {
            SupervisorAddCustomerFragment fragment = (SupervisorAddCustomerFragment) getFragmentManager().findFragmentByTag(SupervisorAddCustomerFragment.TAG);
            if (fragment != null && fragment.hasUnsavedInput()) {
                showLeaveConfirm = true;
                if (fragment.isEditMode) {
					message = StringUtils.getString(this,
                            R.string.TEXT_CONFIRM_EXIT_EDIT_CUSTOMER);
                } else {
                    message = StringUtils.getString(this,
                            R.string.TEXT_CONFIRM_EXIT_CREATE_CUSTOMER);
                }
            }
        }

        if (showLeaveConfirm) {
            ViewUtils.showConfirmDialog(
                    this, this,
                    message,
                    StringUtils.getString(GlobalInfo.getInstance().getActivityContext(), R.string.TEXT_AGREE),
                    REQUEST_CONFIRM_AGREE,
                    StringUtils.getString(GlobalInfo.getInstance().getActivityContext(), R.string.TEXT_DENY),
                    REQUEST_CONFIRM_DENY, extras);
        }
        return showLeaveConfirm;
    }

    @Override
    public void onViewChanged() {
        // Closes the drawer after every view change, following the base class handling.
        super.onViewChanged();
        closeDrawer();
    }

    /**
     * A null children list makes the item a leaf group; onGroupClick, selectGroup and openGroup
     * all branch on that.
     */
    protected MenuItem2 createMenuItem(String title, int iconRes, boolean hasExpand, ArrayList<MenuItem2> list, int type) {
        MenuItem2 item = new MenuItem2(title, iconRes);
        item.setExpandable(hasExpand);
        item.setChildren(list);
        item.type = type;
        return item;
    }

    /**
     * A leaf item with no children, typed by the caller.
     */
    protected MenuItem2 createDecryptItem(int type) {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_DECRYPT_DB), R.drawable.icon_product_list, false, null, type);
    }

    /**
     * Typed GROUP_LOGOUT, so onGroupClick consumes its click instead of selecting it.
     */
    protected MenuItem2 createLogoutItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_LOGOUT), R.drawable.ic_dangxuat, false, null, GROUP_LOGOUT);
    }

    /**
     * The agree answer arrives in onItemClick as REQUEST_LOGOUT, which decides between a forced
     * sync and an immediate return to login.
     */
    protected void confirmLogout() {
        ViewUtils.showConfirmDialog(this, this,
                StringUtils.getString(this, R.string.TEXT_CONFIRM_LOG),
                StringUtils.getString(this, R.string.TEXT_AGREE),
                REQUEST_LOGOUT,
                StringUtils.getString(this, R.string.TEXT_DENY),
                REQUEST_LOGOUT_DENY, null);
    }

    /**
     * Does the same adapter and listener wiring as initMenu, but without the staff header, the
     * type-200 expansion and the initial openGroupByType. Its expand listener records every
     * expanded group as openGroupIndex, footer groups included, and collapses none, so several
     * groups can stay open.
     */
    protected void setupMenuListeners() {
        menuItems = getMenuItems();
        menuAdapter = new MenuExpandableAdapter(this, menuItems);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnGroupClickListener(this);
        menuListView.setOnChildClickListener(this);
        menuListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (!isSpecialGroup(groupPosition)) {
                    if (groupPosition != openGroupIndex){}
                }
                openGroupIndex = groupPosition;
            }
        });
        menuListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
    }
}
