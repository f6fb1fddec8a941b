/*
 * Drives the main screen for this supervisor role. It builds a drawer menu whose entries depend on
 * global permission flags, and turns menu selections into bundles dispatched through sendViewEvent
 * to a handler that opens the matching fragment. Each menu entry carries a numeric type; the group
 * and child types chosen in getMenuItems are read back in onSelectionChanged and onGroupSelected
 * to pick an open method. Popup actions handle shop switching, which updates the profile, persists
 * it to preferences and broadcasts a refresh. Across recreation, the photo file and two album
 * fragments are saved, and the saved album fragments decide whether the menu is rebuilt.
 */
package com.jalrolix.function.view;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.jalrolix.common.dto.db.ShopInfo;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.menu.MenuItem2;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.FragmentUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.attendance.asm.AttendanceAsmFragment;
import com.jalrolix.function.supervisor.customer2.CustomerSaleListFragment;
import com.jalrolix.function.ui.followproblem.FollowProblemFragment;
import com.jalrolix.function.imagelist.SupervisorImageListFragment;
import com.jalrolix.function.product.ProductListFragment;
import com.jalrolix.function.promotion.list.PromotionProgramListFragment;
import com.jalrolix.function.kpi.report.CustomerNotPsdsFragment;
import com.jalrolix.function.kpi.report.GeneralReportFragment;
import com.jalrolix.function.kpi.report.KpiReportFragment;
import com.jalrolix.function.map2.SalesRouteFragment;
import com.jalrolix.function.map2.SupervisorMapFragment;
import com.jalrolix.function.supervisor.adapter.ProblemNoteFragment;
import com.jalrolix.function.supervisor.album.AlbumDetailFragment;
import com.jalrolix.function.supervisor.customer.CustomerSearchFragment;
import com.jalrolix.function.supervisor.customer.NewCustomerListFragment;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class ASMActivity extends RoleActivity {
    /**
     * Menu type ids. Groups use multiples of 100 and their children use the group value plus 1 to
     * 3, e.g. CUSTOMER_GROUP_ID 300 with children 301 to 303. ATTENDANCE_ITEM_ID 203 is a child of
     * the route group 200. Entries without children, such as HELP_ITEM_ID, are matched only in
     * onGroupSelected.
     */
    public static final int RELOCATE_ITEM_ID = 800;
    public static final int GENERAL_STATISTIC_GROUP_ID = 100;
    public static final int ATTENDANCE_ITEM_ID = 203;
    public static final int CUSTOMER_GROUP_ID = 300;
    public static final int CUSTOMER_LIST_ITEM_ID = 301;
    public static final int VIEW_IMAGE_LIST_ITEM_ID = 302;
    public static final int CREATE_CUSTOMER_ITEM_ID = 303;
    public static final int CATEGORY_GROUP_ID = 400;
    public static final int PRODUCT_LIST_ITEM_ID = 401;
    public static final int PROMOTION_PROGRAM_ITEM_ID = 402;
    public static final int NOTIFY_PROBLEM_GROUP_ID = 500;
    public static final int FOLLOW_PROBLEM_ITEM_ID = 501;
    public static final int NEED_DONE_ITEM_ID = 502;
    public static final int SWITCH_TEAM_ITEM_ID = 600;
    public static final int HELP_ITEM_ID = 700;
    public static final int SHOP_SWITCH_ACTION = 1;
    public static final int TEAM_SWITCH_ACTION = 2;

    /**
     * Bundle keys under which onSaveInstanceState stores the photo file and the two album
     * fragments; onCreate and onRestoreInstanceState read them back with the same keys.
     */
    public static final String SAVE_STATE_LIST_ALBUM_KEY = "KEY_SAVE_STATE_LIST_ALBUM_USER";
    public static final String SAVE_STATE_DETAIL_ALBUM_KEY = "KEY_SAVE_STATE_DETAIL_ALBUM_USER";
    public static final String SAVE_STATE_TAKE_PHOTO_KEY = "KEY_SAVE_STATE_TAKE_PHOTO";

    public static final int REPORT_PROGRESS_ITEM_ID = 101;
    public static final int REPORT_KPI_ITEM_ID = 102;
    public static final int NOT_PSDS_ITEM_ID = 103;

    public static final int ROUTE_MANAGE_GROUP_ID = 200;
    public static final int MANAGE_ITEM_ID = 201;
    public static final int VIEW_STAFF_POSITION_ITEM_ID = 202;

    /**
     * Profile user info captured in onCreate. It is changed in place on a shop switch, and its
     * group list feeds the switch-team dialog.
     */
    private StaffInfo currentShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        // On recreation, if an album list or detail fragment was saved, the fragment manager
        // brings it back with the activity. In that case only the menu listeners are attached
        // instead of the whole menu being rebuilt.
        if (savedInstanceState != null) {
            SupervisorImageListFragment imageListFragment = (SupervisorImageListFragment) getFragmentManager().getFragment(savedInstanceState, SAVE_STATE_LIST_ALBUM_KEY);
            AlbumDetailFragment albumDetailFragment =
                    (AlbumDetailFragment) getFragmentManager().getFragment(savedInstanceState,
                            SAVE_STATE_DETAIL_ALBUM_KEY);

            if (imageListFragment == null && albumDetailFragment == null) {
                initMenu();
            } else {
                setupMenuListeners();
            }
        } else {
            initMenu();
        }
        // Read after the menu is set up; skipLoginCheck is then cleared before the drawer is
        // initialized.
        currentShop = GlobalInfo.getInstance().getProfile().getUserInfo();
        GlobalBaseActivity.skipLoginCheck = false;
        initDrawer();
    }

    // events from popup
    @Override
    public void onItemClick(int actionId, View v, Object actionData) {
        switch (actionId) {
            // Action 1010 carries the ShopInfo picked in the popup. Nothing happens when its
            // groupId equals the one in the current profile, so picking the current shop again is
            // a no-op.
            case 1010:
                ShopInfo shopInfo = (ShopInfo) actionData;
                if (!shopInfo.groupId.equals(GlobalInfo.getInstance().getProfile().getUserInfo().groupId)) {
                    showProgressDialog(DateUtils.getString(R.string.loading));
                    // The shop's group and mode are copied onto currentShop before onShopChanged
                    // and saveShopInfo run, so both see the new values.
                    currentShop.shopInfo = shopInfo;
                    currentShop.groupId = currentShop.shopInfo.groupId;
                    currentShop.shopMode = currentShop.shopInfo.shopMode;
                    onShopChanged();
                    saveShopInfo(currentShop);
                    // If the global current tag still matches this activity's tag, action 9 is
                    // broadcast with an empty bundle. Otherwise action 195 carries
                    // switchShopFragmentId under actionFragmentSwitchShop.
                    if (GlobalInfo.getInstance().getCurrentTag().equals(currentTag)) {
                        broadcastAction(9, new Bundle());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("actionFragmentSwitchShop", switchShopFragmentId);
                        broadcastAction(195, bundle);
                    }
                }
                break;
            // Action 6969 is the agree button of the low storage dialog shown in onResume; it
            // opens the system screen for managing all applications. Other ids, such as the
            // dialog's deny action 9696, go to the parent.
            case 6969:
                startActivity(new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS));
                break;
            default:
                super.onItemClick(actionId, v, actionData);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Stores info as the profile's user info and mirrors it into the global preferences. shopId
     * and shopIdProfile are written only when non-empty, so an empty value leaves the previously
     * stored one in place. groupId, the coordinates and the current date-time are always written.
     * Coordinates are stored as text, e.g. 10.75 becomes "10.75", and commit writes synchronously.
     */
    private void saveShopInfo(StaffInfo info) {
        GlobalInfo.getInstance().getProfile().setUserInfo(info);
        SharedPreferences.Editor editor = GlobalInfo.getInstance().getPreferences().edit();

        if (!StringUtils.isNullOrEmpty(info.shopId)) {
            editor.putString("com.jalrolix.dms.shopId", info.shopId);
        }
        if (!StringUtils.isNullOrEmpty(info.shopIdProfile)) {
            editor.putString("com.jalrolix.dms.shopIdProfile", info.shopIdProfile);
        }
        editor.putString("com.jalrolix.dms.groupId", info.groupId);
        editor.putString("com.jalrolix.dms.shopLat", Double.toString(info.shopLat));
        editor.putString("com.jalrolix.dms.shopLng", Double.toString(info.shopLng));
        String curDate = DateUtils.getCurrentDateTime();
        editor.putString("com.jalrolix.dms.getdate", curDate);
        editor.commit();
    }


    @Override
    protected ArrayList<MenuItem2> getMenuItems() {
        boolean allowOrder = (GlobalInfo.getInstance().getIsOrderAllowed() == 1);
        boolean allowAddCustomer = (GlobalInfo.getInstance().getCustomerAddingAllowed() == 1);

        ArrayList<MenuItem2> menuItems = new ArrayList<>();

        if (allowOrder) {
            menuItems.add(createGeneralStatisticItem());
        }
        menuItems.add(bindViews());
        menuItems.add(createCustomerItem(allowAddCustomer));
        if (allowOrder) {
            menuItems.add(showLeadFragment());
        }
        if (GlobalInfo.getInstance().getFeedbackAllowed() == 1) {
            menuItems.add(openCustomerDetail());
        }
        menuItems.add(createHelpItem());
        if (GlobalInfo.getInstance().getProfile().getUserInfo().groupList != null && GlobalInfo.getInstance().getProfile().getUserInfo().groupList.size() > 1) {
            menuItems.add(initStaffViews());
        }
        menuItems.add(createLogoutItem());

        return menuItems;
    }

    /**
     * Single entry without children; selecting it opens the switch-team dialog in onGroupSelected.
     */
    private MenuItem2 initStaffViews() {
        return createMenuItem(StringUtils.getString(this, R.string.TITLE_SWITCH_TEAM), R.drawable.ic_change_white, false, null, SWITCH_TEAM_ITEM_ID);
    }

    private MenuItem2 openCustomerDetail() {
        ArrayList<MenuItem2> children = new ArrayList<>();
        children.add(createMenuItem(StringUtils.getString(this, R.string.TEXT_FOLLOW_PROBLEM), R.drawable.ic_dot, true, null, FOLLOW_PROBLEM_ITEM_ID));
        children.add(createMenuItem(StringUtils.getString(this, R.string.TEXT_HEADER_MENU_NEED_DONE), R.drawable.ic_dot, true, null, NEED_DONE_ITEM_ID));
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_NOTIFY_PROBLEM), R.drawable.ic_theodoikhacphuc, false, children, NOTIFY_PROBLEM_GROUP_ID);
    }

    private MenuItem2 showLeadFragment() {
        ArrayList<MenuItem2> children = new ArrayList<>();

        children.add(createMenuItem(StringUtils.getString(this, R.string.TITLE_PRODUCT_LIST), R.drawable.ic_dot, true, null, PRODUCT_LIST_ITEM_ID));
        // The promotion list child is added only for promotion types 2 and 3; the product list
        // child is always present.
        if ((GlobalInfo.getInstance().getPromotionType() == 3) || (GlobalInfo.getInstance().getPromotionType() == 2)) {
            children.add(createMenuItem(StringUtils.getString(this, R.string.TITLE_PROMOTION_PROGRAM_LIST_VIEW), R.drawable.ic_dot, true, null, PROMOTION_PROGRAM_ITEM_ID));
        }

        return createMenuItem(StringUtils.getString(this, R.string.TEXT_CATEGORY), R.drawable.ic_danhmuc, false, children, CATEGORY_GROUP_ID);
    }

    private MenuItem2 createCustomerItem(boolean showCreateCustomer) {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();

        menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TITLE_CUSTOMER_LIST_VIEW), R.drawable.ic_dot, true, null, CUSTOMER_LIST_ITEM_ID));
        menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TITLE_VIEW_IMAGE_LIST), R.drawable.ic_dot, true, null, VIEW_IMAGE_LIST_ITEM_ID));
        // The create-customer child appears only when customer adding is allowed (flag 1).
        if (showCreateCustomer) {
            menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TITLE_CREATE_NEW_CUSTOMER), R.drawable.ic_dot, true, null, CREATE_CUSTOMER_ITEM_ID));
        }

        return createMenuItem(StringUtils.getString(this, R.string.TEXT_CUSTOMER), R.drawable.ic_khachang, false, menuItems, CUSTOMER_GROUP_ID);
    }

    private MenuItem2 bindViews() {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();

        menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TEXT_MENU_MANAGE), R.drawable.ic_dot, true, null, MANAGE_ITEM_ID));
        menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TEXT_MENU_VIEW_POSITION_STAFF), R.drawable.ic_dot, true, null, VIEW_STAFF_POSITION_ITEM_ID));
        menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TEXT_MENU_ATTENDANCE), R.drawable.ic_dot, true, null, ATTENDANCE_ITEM_ID));

        return createMenuItem(StringUtils.getString(this, R.string.TEXT_MENU_ROUTE_MANAGE), R.drawable.ic_giamsatlotrinh, false, menuItems, ROUTE_MANAGE_GROUP_ID);
    }

    /**
     * Builds a relocate entry without children; onGroupSelected answers RELOCATE_ITEM_ID with a
     * location request.
     */
    private MenuItem2 createRelocateItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_RELOCATE), R.drawable.ic_relocate, false, null, RELOCATE_ITEM_ID);
    }

    private MenuItem2 createGeneralStatisticItem() {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TEXT_HEADER_MENU_REPORT_PROGRESS), R.drawable.ic_dot, true, null, REPORT_PROGRESS_ITEM_ID));
        menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TEXT_REPORT_KPI), R.drawable.ic_dot, true, null, REPORT_KPI_ITEM_ID));
        menuItems.add(createMenuItem(StringUtils.getString(this, R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH), R.drawable.ic_dot, true, null, NOT_PSDS_ITEM_ID));
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_MENU_GENERAL_STATISTIC), R.drawable.ic_tongquan, false, menuItems, GENERAL_STATISTIC_GROUP_ID);
    }

    @Override
    protected void onSelectionChanged(int groupPosition, int childPosition) {
        // Both types are read before super runs. The child type comes from the group's children
        // list at childPosition. For example, group type 100 with child type 102 opens the KPI
        // report.
        int groupIndex = menuItems.get(groupPosition).type;
        int childIndex = ((MenuItem2) menuItems.get(groupPosition).getChildren().get(childPosition)).type;
        super.onSelectionChanged(groupPosition, childPosition);
        ViewUtils.hideKeyboard(ASMActivity.this);
        Bundle bundle = new Bundle();
        // Every screen opened from the menu receives isLeadFragment true, plus the action and tag
        // added by its open method.
        bundle.putBoolean("isLeadFragment", true);
        switch (groupIndex) {
            case GENERAL_STATISTIC_GROUP_ID:
                switch (childIndex) {
                    case REPORT_PROGRESS_ITEM_ID:
                        // showConfirmExit dispatches the general report screen with action 161.
                        showConfirmExit(bundle);
                        break;
                    case REPORT_KPI_ITEM_ID:
                        openKpiReport(bundle);
                        break;
                    case NOT_PSDS_ITEM_ID:
                        openCustomerNotPsds(bundle);
                        break;
                }
                break;
            case ROUTE_MANAGE_GROUP_ID:
                switch (childIndex) {
                    case MANAGE_ITEM_ID:
                        openRouteManage(bundle);
                        break;
                    case VIEW_STAFF_POSITION_ITEM_ID:
                        openPositionView(bundle);
                        break;
                    case ATTENDANCE_ITEM_ID:
                        openAttendance(bundle);
                        break;
                }
                break;
            case CUSTOMER_GROUP_ID:
                switch (childIndex) {
                    case CUSTOMER_LIST_ITEM_ID:
                        openCustomerList(bundle);
                        break;
                    case VIEW_IMAGE_LIST_ITEM_ID:
                        openCustomerImageList(bundle);
                        break;
                    case CREATE_CUSTOMER_ITEM_ID:
                        openCustomerCreate(bundle);
                        break;
                }
                break;
            case CATEGORY_GROUP_ID:
                switch (childIndex) {
                    case PRODUCT_LIST_ITEM_ID:
                        openProductList(bundle);
                        break;
                    case PROMOTION_PROGRAM_ITEM_ID:
                        openPromotionList(bundle);
                        break;
                }
                break;
            case NOTIFY_PROBLEM_GROUP_ID:
                switch (childIndex) {
                    case FOLLOW_PROBLEM_ITEM_ID:
                        openProblemFollow(bundle);
                        break;
                    case NEED_DONE_ITEM_ID:
                        openNeedDone(bundle);
                }
                break;
        }
    }

    /**
     * Handles taps on top-level entries. Groups open their first screen directly; for example,
     * ROUTE_MANAGE_GROUP_ID opens route management. Single entries run their own action: help,
     * logout for type 9999, team switch and relocate.
     */
    @Override
    protected void onGroupSelected(int groupPosition) {
        int groupIndex = menuItems.get(groupPosition).type;
        ViewUtils.hideKeyboard(ASMActivity.this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLeadFragment", true);
        switch (groupIndex) {
            case GENERAL_STATISTIC_GROUP_ID:
                // The order flag is read again at tap time. With ordering allowed the general
                // report opens; otherwise the not-PSDS customer list opens.
                if (GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
                    showConfirmExit(bundle);
                } else {
                    openCustomerNotPsds(bundle);
                }
                break;
            case ROUTE_MANAGE_GROUP_ID:
                openRouteManage(bundle);
                break;
            case CUSTOMER_GROUP_ID:
                openCustomerList(bundle);
                break;
            case CATEGORY_GROUP_ID:
                openProductList(bundle);
                break;
            case HELP_ITEM_ID:
                openHelp(bundle);
                break;
            case 9999:
                confirmLogout();
                break;
            case SWITCH_TEAM_ITEM_ID:
                showSwitchTeamDialog(currentShop.groupList);
                break;
            case RELOCATE_ITEM_ID:
                // The relocating flag is set before the location request, which is given 1016 and
                // 1017 as its action ids.
                GlobalBaseActivity.setRelocating(true);
                requestLocation(ASMActivity.this, 1016, 1017);
                break;
        }
    }

    /**
     * Each open method puts the screen's action under actionLeadFragment and its tag under
     * leadFragmentTag into b, then dispatches an action to a handler. Most use
     * SupervisorActionHandler with the same value for both, e.g. 203 for the KPI report.
     */
    private void showConfirmExit(Bundle b) {
        b.putInt("actionLeadFragment", 161);
        b.putString("leadFragmentTag", GeneralReportFragment.TAG);
        sendViewEvent(b, 161, SupervisorActionHandler.getInstance());

    }

    private void openKpiReport(Bundle b) {
        b.putInt("actionLeadFragment", 203);
        b.putString("leadFragmentTag", KpiReportFragment.TAG);
        sendViewEvent(b, 203, SupervisorActionHandler.getInstance());
    }

    private void openCustomerNotPsds(Bundle b) {
        b.putInt("actionLeadFragment", 190);
        b.putString("leadFragmentTag", CustomerNotPsdsFragment.TAG);
        sendViewEvent(b, 190, SupervisorActionHandler.getInstance());
    }

    private void openPromotionList(Bundle b) {
        b.putInt("actionLeadFragment", 176);
        b.putString("leadFragmentTag", PromotionProgramListFragment.TAG);
        sendViewEvent(b, 176, SupervisorActionHandler.getInstance());
    }

    /**
     * Stores 143 but dispatches 229; 143 is the action that openProblemFollow dispatches.
     */
    private void openCustomerImageList(Bundle b) {
        b.putInt("actionLeadFragment", 143);
        b.putString("leadFragmentTag", SupervisorImageListFragment.TAG);
        sendViewEvent(b, 229, SupervisorActionHandler.getInstance());
    }


    private void openCustomerCreate(Bundle b) {
        b.putInt("actionLeadFragment", 99);
        b.putString("leadFragmentTag", NewCustomerListFragment.TAG);
        sendViewEvent(b, 99, SupervisorActionHandler.getInstance());
    }

    private void openCustomerList(Bundle b) {
        b.putInt("actionLeadFragment", 64);
        b.putString("leadFragmentTag", CustomerSaleListFragment.TAG);
        sendViewEvent(b, 64, SupervisorActionHandler.getInstance());
    }

    /**
     * The actionLeadFragment value stored here, 65, differs from the dispatched action 224. The
     * same holds in openProblemFollow and openAttendance.
     */
    private void openRouteManage(Bundle b) {
        b.putInt("actionLeadFragment", 65);
        b.putString("leadFragmentTag", SalesRouteFragment.TAG);
        sendViewEvent(b, 224, SupervisorActionHandler.getInstance());
    }

    /**
     * Help goes through ActionRouter rather than SupervisorActionHandler, with FragmentUtils.TAG
     * as the tag.
     */
    private void openHelp(Bundle b) {
        b.putInt("actionLeadFragment", 212);
        b.putString("leadFragmentTag", FragmentUtils.TAG);
        sendViewEvent(b, 212, ActionRouter.getInstance());
    }

    private void openProblemFollow(Bundle b) {
        b.putInt("actionLeadFragment", 78);
        b.putString("leadFragmentTag", FollowProblemFragment.TAG);
        sendViewEvent(b, 143, SupervisorActionHandler.getInstance());
    }

    /**
     * Stores the same action value, 78, as openProblemFollow, but dispatches 78 through
     * ActionRouter, which opens ProblemNoteFragment.
     */
    private void openNeedDone(Bundle b) {
        b.putInt("actionLeadFragment", 78);
        b.putString("leadFragmentTag", ProblemNoteFragment.CLASS_NAME);
        sendViewEvent(b, 78, ActionRouter.getInstance());
    }

    private void openPositionView(Bundle b) {
        // clearPendingState runs before the staff position map is dispatched; no other open method
        // calls it.
        clearPendingState();
        b.putInt("actionLeadFragment", 51);
        b.putString("leadFragmentTag", SupervisorMapFragment.TAG);
        sendViewEvent(b, 51, SupervisorActionHandler.getInstance());
    }

    private void openAttendance(Bundle b) {
        b.putInt("actionLeadFragment", 88);
        b.putString("leadFragmentTag", AttendanceAsmFragment.TAG);
        sendViewEvent(b, 226, SupervisorActionHandler.getInstance());
    }

    private void openProductList(Bundle b) {
        b.putInt("actionLeadFragment", 124);
        b.putString("leadFragmentTag", ProductListFragment.TAG);
        sendViewEvent(b, 124, SupervisorActionHandler.getInstance());
    }

    private MenuItem2 createHelpItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_HELP), R.drawable.ic_trogiup, false, null, HELP_ITEM_ID);
    }

    /**
     * Back is intercepted only when the back stack has more than one entry and the customer search
     * screen is current. In that case the fragment's confirmExitIfDirty result decides, and any
     * value other than -1 keeps the screen. If the fragment is not found, rs stays -1 and back
     * proceeds normally.
     */
    @Override
    public void onBackPressed() {
        int rs = -1;
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            if (CustomerSearchFragment.TAG.equals(GlobalInfo.getInstance().getCurrentTag())) {
                CustomerSearchFragment f = (CustomerSearchFragment) getFragmentManager().findFragmentByTag(CustomerSearchFragment.TAG);
                if (f != null) {
                    rs = f.confirmExitIfDirty();
                }
            }
            if (rs == -1) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the warning reappears each time the threshold of 300 is not
        // met. Agree maps to 6969 and deny to 9696 in onItemClick.
        if (ViewUtils.isLowStorage(300L)) {
            ViewUtils.showConfirmDialog(ASMActivity.this, ASMActivity.this, StringUtils.getString(GlobalInfo.getInstance().getActivityContext(), R.string.TEXT_WARNING_LOW_MEMORY),
                    StringUtils.getString(GlobalInfo.getInstance().getActivityContext(), R.string.TEXT_AGREE), 6969,
                    StringUtils.getString(GlobalInfo.getInstance().getActivityContext(), R.string.TEXT_DENY), 9696, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // takenPhotoFile is stored only when set. Each album fragment is put through the fragment
        // manager only when found by its tag, which is what onCreate checks for.
        if (takenPhotoFile != null) {
            outState.putSerializable(SAVE_STATE_TAKE_PHOTO_KEY, takenPhotoFile);
        }
        FragmentManager f = getFragmentManager();
        SupervisorImageListFragment imageListFragment = (SupervisorImageListFragment) f.findFragmentByTag(SupervisorImageListFragment.TAG);
        if (imageListFragment != null) {
            f.putFragment(outState, SAVE_STATE_LIST_ALBUM_KEY, imageListFragment);
        }
        AlbumDetailFragment detailFragment = (AlbumDetailFragment) f.findFragmentByTag(AlbumDetailFragment.TAG);
        if (detailFragment != null) {
            f.putFragment(outState, SAVE_STATE_DETAIL_ALBUM_KEY, detailFragment);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // getSerializable yields null when no photo was saved, so takenPhotoFile is reset to
            // null in that case.
            takenPhotoFile = (File) savedInstanceState.getSerializable(SAVE_STATE_TAKE_PHOTO_KEY);
        }
    }

}
