/*
 * Runs the supervisor's navigation drawer and its screen switching. getMenuItems builds the menu
 * groups and their children from permission flags in GlobalInfo. onSelectionChanged and
 * onGroupSelected match a tapped item's type against the menu id constants, and an open method
 * fills a Bundle with a lead-fragment action and tag and passes it to ActionRouter through
 * sendViewEvent. onItemClick handles dialog callbacks: a shop pick that changes group updates the
 * profile, persists it with saveShop and broadcasts a refresh. The saved-state keys link
 * onSaveInstanceState to onCreate and onRestoreInstanceState so that open album fragments and a
 * pending photo file survive recreation.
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
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.sale.product.ProductListFragment;
import com.jalrolix.function.sale.promotion.PromotionProgramView;
import com.jalrolix.function.supervisor.adapter.FollowProblemFragment;
import com.jalrolix.function.supervisor.adapter.ProblemNoteFragment;
import com.jalrolix.function.supervisor.album.AlbumDetailFragment;
import com.jalrolix.function.supervisor.album.CustomerAlbumFragment;
import com.jalrolix.function.supervisor.album.SupervisorImageListFragment;
import com.jalrolix.function.supervisor.attendance.SuperVisorTakeAttendanceView;
import com.jalrolix.function.supervisor.customer.CustomerSaleListFragment;
import com.jalrolix.function.supervisor.customer.CustomerSearchFragment;
import com.jalrolix.function.supervisor.customer.NewCustomerListFragment;
import com.jalrolix.function.supervisor.generalstatistic.AccSaleProgressReportFragment;
import com.jalrolix.function.supervisor.generalstatistic.CustomerNotPsdsFragment;
import com.jalrolix.function.supervisor.generalstatistic.ProgressReportFragment;
import com.jalrolix.function.supervisor.route.GsnppRouteSupervisionView;
import com.jalrolix.function.supervisor.route.StaffLocationMapFragment;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity dung chung cho supervisor, lay menu tu global info
 */
public class SupervisorActivity extends RoleActivity {
    /**
     * Group ids are multiples of 100, and each child id falls inside its parent's hundred (for
     * example 301 to 303 under customerMenuId 300). onSelectionChanged depends on this pairing
     * when it switches first on the group type and then on the child type.
     */
    public static final int relocateMenuId = 800;
    public static final int generalStatisticMenuId = 100;
    public static final int attendanceMenuId = 203;
    public static final int customerMenuId = 300;
    public static final int customerListMenuId = 301;
    public static final int imageListMenuId = 302;
    public static final int createCustomerMenuId = 303;
    public static final int categoryMenuId = 400;
    public static final int productListMenuId = 401;
    public static final int promotionListMenuId = 402;
    public static final int notifyProblemMenuId = 500;// theo doi khac phuc
    public static final int followProblemMenuId = 501;// theo doi van de
    public static final int needDoneProblemMenuId = 502;//list danh sach ghi chu can thuc hien truc tiep
    public static final int switchTeamMenuId = 600;
    public static final int helpMenuId = 700;
    /**
     * Profile of the logged-in supervisor, read in onCreate. A shop switch edits this object's
     * shop fields, and its groupList feeds the switch-team dialog.
     */
    private StaffInfo tbhvInfo;
    /**
     * Bundle keys shared by onSaveInstanceState, onCreate and onRestoreInstanceState. Changing one
     * of them breaks restoring the matching fragment or photo file.
     */
    public static final String listAlbumUserStateKey = "KEY_SAVE_STATE_LIST_ALBUM_USER";
    public static final String detailAlbumUserStateKey = "KEY_SAVE_STATE_DETAIL_ALBUM_USER";
    public static final String takePhotoStateKey = "KEY_SAVE_STATE_TAKE_PHOTO";
    public static final int typeFirst = 1;
    public static final int typeSecond = 2;
    public static final int reportProgressMenuId = 101;
    public static final int reportKpiMenuId = 102;
    public static final int customerNotPsdsMenuId = 103;

    public static final int routeMenuId = 200;
    public static final int routeManageMenuId = 201;
    public static final int staffPositionMenuId = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is set up before the menu, and the drawer is set up last, after the menu and
        // tbhvInfo exist.
        initToolbar();

        // On a fresh start the full menu is built.
        if (savedInstanceState == null) {
            initMenu();
        } else {
            // Album fragments put into the saved state by onSaveInstanceState are fetched back by
            // key. Either one comes back null if it was not open when the state was saved.
            CustomerAlbumFragment takePhotoFragment = (CustomerAlbumFragment) getFragmentManager().getFragment(savedInstanceState, listAlbumUserStateKey);
            AlbumDetailFragment albumDetailFragment = (AlbumDetailFragment) getFragmentManager().getFragment(savedInstanceState, detailAlbumUserStateKey);

            // Neu 2 fragment null khong retore
            if (takePhotoFragment == null && albumDetailFragment == null) {
                initMenu();
            } else {
                // An album screen is being restored, so the menu is not rebuilt. Only its
                // listeners are re-attached, which keeps the restored fragment from being replaced
                // by a fresh menu selection.
                setupMenuListeners();
            }
        }

        // This runs after the menu branch, so nothing called above can rely on tbhvInfo yet.
        tbhvInfo = GlobalInfo.getInstance().getProfile().getUserInfo();
        GlobalBaseActivity.isFirstLoad = false;

        initDrawer();
    }

    @Override
    public void onItemClick(int id, View control, Object data) {
        switch (id) {

            case 1010: {
                // The data for this id must be a ShopInfo with a non-null groupId, because equals
                // is called on that field.
                ShopInfo shopInfo = (ShopInfo) data;

                // A switch happens only when the picked shop's group differs from the current
                // profile's group. Picking the current group does nothing: no dialog, no save and
                // no broadcast.
                if (!shopInfo.groupId.equals(GlobalInfo.getInstance().getProfile().getUserInfo().groupId)) {
                    // thong bao loading
                    showProgressDialog(DateUtils.getString(R.string.loading));

                    // The new shop is copied into tbhvInfo, and groupId and shopName are set from
                    // it, before saving. saveShop then writes these updated values to the profile
                    // and to preferences.
                    tbhvInfo.shopInfo = shopInfo;

                    tbhvInfo.groupId = tbhvInfo.shopInfo.groupId;
                    tbhvInfo.shopName = tbhvInfo.shopInfo.shopName;

                    // Luu shop duoc chuyen toi
                    onShopChanged();
                    saveShop(tbhvInfo);

                    // If the fragment now on screen is this activity's current one, broadcast
                    // action 9 is sent with an empty bundle. Otherwise broadcast 195 carries
                    // switchShopFragmentId so the receiver knows which fragment to switch to.
                    if (GlobalInfo.getInstance().getCurrentTag().equals(currentTag)) {
                        broadcastAction(9, new Bundle());
                    } else {
                        Bundle extras = new Bundle();
                        extras.putInt("actionFragmentSwitchShop", switchShopFragmentId);
                        broadcastAction(195, extras);
                    }
                }
            }

            break;

            case 6969: {
                // Id 6969 is the "agree" action of the low-storage dialog shown in onResume. It
                // opens the system screen that lists all installed applications.
                startActivity(new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS));
            }
            break;

            default: {
                // Every other id, including the dialog's "deny" id 9696, is handled by the parent
                // class.
                super.onItemClick(id, control, data);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Resources are released before the parent's onDestroy runs.
        releaseResources();
        super.onDestroy();
    }

    // Luu lai Shop hien tai
    private void saveShop(StaffInfo tbhvInfo) {
        // Replaces the global profile's user info with the given object, then persists the shop
        // fields to the shared preferences held by GlobalInfo.
        GlobalInfo.getInstance().getProfile().setUserInfo(tbhvInfo);
        SharedPreferences sharedPreferences = GlobalInfo.getInstance().getPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // luu shopid
        if (!StringUtils.isNullOrEmpty(tbhvInfo.shopId)) {
            editor.putString("com.jalrolix.dms.shopId", tbhvInfo.shopId);
        }

        if (!StringUtils.isNullOrEmpty(tbhvInfo.shopIdProfile)) {
            editor.putString("com.jalrolix.dms.shopIdProfile", tbhvInfo.shopIdProfile);
        }

        editor.putString("com.jalrolix.dms.groupId", tbhvInfo.groupId);
        // luu position shop
        editor.putString("com.jalrolix.dms.shopLat", Double.toString(tbhvInfo.shopLat));
        editor.putString("com.jalrolix.dms.shopLng", Double.toString(tbhvInfo.shopLng));

        // save day hien tai khi switching shop
        editor.putString("com.jalrolix.dms.getdate", DateUtils.getCurrentDateTime());
        // commit writes synchronously on the calling thread, so the values are on disk before the
        // broadcasts in onItemClick run.
        editor.commit();

    }

    @Override
    protected ArrayList<MenuItem2> getMenuItems() {
        // Each flag counts as enabled only when it equals exactly 1. For example, with orders
        // allowed, customer adding 0, feedback 0 and a single group, the drawer is report, route,
        // customer (without the create child), category, help, logout: six groups.
        boolean isShowSaleMenu = GlobalInfo.getInstance().getIsOrderAllowed() == 1;
        boolean isShowCreateNewCustomerMenu = (GlobalInfo.getInstance().getCustomerAddingAllowed() == 1) ? true : false;
        ArrayList<MenuItem2> listItems = new ArrayList<MenuItem2>();
        if (isShowSaleMenu) {
            // The report group is added first, so when it is shown, group positions shift by one
            // compared with a drawer that hides it. The handlers look up menuItems by position and
            // read its type, never a fixed index.
            listItems.add(createReportItem());
        }
        listItems.add(createRouteManageItem());
        listItems.add(createCustomerItem(isShowCreateNewCustomerMenu));
        if (isShowSaleMenu) {
            listItems.add(createCategoryItem());
        }
        if (GlobalInfo.getInstance().getFeedbackAllowed() == 1) {
            listItems.add(createNotifyProblemItem());
        }

        listItems.add(createHelpItem());

        // them doi nhom nbh
        if (GlobalInfo.getInstance().getProfile().getUserInfo().groupList != null
                && GlobalInfo.getInstance().getProfile().getUserInfo().groupList.size() > 1) {
            listItems.add(createSwitchTeamItem());
        }
        // Logout is added last in every configuration.
        listItems.add(createLogoutItem());

        return listItems;
    }

    /**
     * A leaf group with no children. onGroupSelected opens the switch-team dialog for it.
     */
    private MenuItem2 createSwitchTeamItem() {
        return createMenuItem(StringUtils.getString(this,R.string.TITLE_SWITCH_TEAM), R.drawable.ic_change_white, false,
                null, switchTeamMenuId);
    }

    /**
     * The parent's own click is not in onGroupSelected, so tapping this group directly opens no
     * screen. Only its two children act, through onSelectionChanged.
     */
    private MenuItem2 createNotifyProblemItem() {
        ArrayList<MenuItem2> listProblem = new ArrayList<MenuItem2>();

        MenuItem2 followProblem = createMenuItem(StringUtils.getString(this,
                R.string.TEXT_FOLLOW_PROBLEM), R.drawable.ic_dot, true,
                null, followProblemMenuId);
        listProblem.add(followProblem);

        MenuItem2 doneProblem = createMenuItem(StringUtils.getString(this,
                R.string.TEXT_HEADER_MENU_NEED_DONE), R.drawable.ic_dot, true,
                null, needDoneProblemMenuId);
        listProblem.add(doneProblem);

        MenuItem2 problem = createMenuItem(StringUtils.getString(this,
                R.string.TEXT_NOTIFY_PROBLEM),
                R.drawable.ic_theodoikhacphuc,
                false, listProblem, notifyProblemMenuId);
        return problem;
    }

    private MenuItem2 createCategoryItem() {
        ArrayList<MenuItem2> listCategory = new ArrayList<MenuItem2>();
        MenuItem2 productList = createMenuItem(StringUtils.getString(this,R.string.TITLE_PRODUCT_LIST),
                R.drawable.ic_dot, true, null, productListMenuId);
        listCategory.add(productList);

        // Promotion programs are listed only when the promotion type is 2 or 3. Otherwise the
        // category group holds the product list alone.
        if (GlobalInfo.getInstance().getPromotionType() == 3
                || GlobalInfo.getInstance().getPromotionType() == 2) {
            MenuItem2 promotionPrograms = createMenuItem(StringUtils.getString(this, R.string.TITLE_PROMOTION_PROGRAM_LIST_VIEW),
                    R.drawable.ic_dot, true, null, promotionListMenuId);
            listCategory.add(promotionPrograms);
        }

        MenuItem2 category = createMenuItem(StringUtils.getString(this,
                R.string.TEXT_CATEGORY), R.drawable.ic_danhmuc, false,
                listCategory, categoryMenuId);
        return category;
    }

    /**
     * The create-customer child is appended after the list and image children only when the
     * caller's flag is set. Its absence just shortens the child list and does not change the other
     * children's positions.
     */
    private MenuItem2 createCustomerItem(boolean isShowCreateNewCustomer) {
        ArrayList<MenuItem2> listTemp = new ArrayList<MenuItem2>();
        MenuItem2 customerListItem = createMenuItem(StringUtils.getString(this,
                R.string.TITLE_CUSTOMER_LIST_VIEW),
                R.drawable.ic_dot, true, null, customerListMenuId);
        listTemp.add(customerListItem);

        MenuItem2 imageListItem = createMenuItem(StringUtils.getString(this,
                R.string.TITLE_VIEW_IMAGE_LIST),
                R.drawable.ic_dot, true, null, imageListMenuId);
        listTemp.add(imageListItem);

        if (isShowCreateNewCustomer) {
            MenuItem2 createCustomer = createMenuItem(StringUtils.getString(this,
                    R.string.TITLE_CREATE_NEW_CUSTOMER),
                    R.drawable.ic_dot, true, null, createCustomerMenuId);
            listTemp.add(createCustomer);
        }

        MenuItem2 customer = createMenuItem(StringUtils.getString(this, R.string.TEXT_CUSTOMER),
                R.drawable.ic_khachang, false, listTemp, customerMenuId);
        return customer;
    }

    /**
     * The three children are built in the order manage, staff position, attendance. Tapping the
     * parent opens route supervision, the same screen as the manage child.
     */
    private MenuItem2 createRouteManageItem() {
        ArrayList<MenuItem2> listTemp = new ArrayList<MenuItem2>();

        MenuItem2 manageRouteItem = createMenuItem(
                StringUtils.getString(this, R.string.TEXT_MENU_MANAGE),
                R.drawable.ic_dot, true, null, routeManageMenuId);
        listTemp.add(manageRouteItem);

        MenuItem2 viewPositionItem = createMenuItem(
                StringUtils.getString(this, R.string.TEXT_MENU_VIEW_POSITION_STAFF),
                R.drawable.ic_dot, true, null, staffPositionMenuId);
        listTemp.add(viewPositionItem);

        MenuItem2 attendanceItem = createMenuItem(
                StringUtils.getString(this, R.string.TEXT_MENU_ATTENDANCE),
                R.drawable.ic_dot, true, null, attendanceMenuId);
        listTemp.add(attendanceItem);

        MenuItem2 route = createMenuItem(StringUtils.getString(this, R.string.TEXT_MENU_ROUTE_MANAGE),
                R.drawable.ic_giamsatlotrinh, false, listTemp, routeMenuId);
        return route;
    }

    /**
     * Builds a leaf item under relocateMenuId. onGroupSelected starts a location request for that
     * id.
     */
    private MenuItem2 createRelocateItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_RELOCATE), R.drawable.ic_my_locations,
                false, null, relocateMenuId);
    }

    /**
     * Holds the three report children. The parent itself has no case in onGroupSelected.
     */
    private MenuItem2 createReportItem() {
        ArrayList<MenuItem2> listTemp = new ArrayList<MenuItem2>();

        MenuItem2 reportProgressItem = createMenuItem(
                StringUtils.getString(this, R.string.TEXT_HEADER_MENU_REPORT_PROGRESS),
                R.drawable.ic_dot, true, null, reportProgressMenuId);
        listTemp.add(reportProgressItem);

        MenuItem2 reportKpiItem = createMenuItem(
                StringUtils.getString(this, R.string.TEXT_REPORT_KPI),
                R.drawable.ic_dot, true, null, reportKpiMenuId);
        listTemp.add(reportKpiItem);

        MenuItem2 reportCustomerNotPsdsInMonth = createMenuItem(
                StringUtils.getString(this, R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH),
                R.drawable.ic_dot, true, null, customerNotPsdsMenuId);
        listTemp.add(reportCustomerNotPsdsInMonth);

        MenuItem2 report = createMenuItem(StringUtils.getString(this, R.string.TEXT_MENU_GENERAL_STATISTIC),
                R.drawable.ic_tongquan, false, listTemp, generalStatisticMenuId);
        return report;
    }

    @Override
    protected void onSelectionChanged(int groupPosition, int childPosition) {
        // Both types are read before super.onSelectionChanged runs. The child lookup assumes the
        // group at that position has children and that childPosition is within range.
        int groupId = menuItems.get(groupPosition).type;
        int childId = ((MenuItem2) menuItems.get(groupPosition).getChildren()
                .get(childPosition)).type;
        super.onSelectionChanged(groupPosition, childPosition);
        ViewUtils.hideKeyboard(this);
        Bundle extras = new Bundle();
        // Every screen opened from the drawer is marked as the lead fragment. Each open method
        // then adds its own action id and tag to this same bundle.
        extras.putBoolean("isLeadFragment", true);
        switch (groupId) {
            case generalStatisticMenuId:
                switch (childId) {
                    case reportProgressMenuId://Bao cao tien do
                        openGeneralStatistic(extras);
                        break;
                    case reportKpiMenuId:// Bao cao KPI
                        openKpiReport(extras);
                        break;
                    case customerNotPsdsMenuId:// KH chua phat sinh trong thang
                        openCustomerNotPsdsReport(extras);
                        break;
                    // Child types with no match are ignored, so no screen changes.
                    default:
                        break;
                }
                break;
            case routeMenuId:
                switch (childId) {
                    case staffPositionMenuId:
                        openStaffLocationMap(extras);
                        break;
                    case attendanceMenuId:
                        openTakeAttendance(extras);
                        break;
                    case routeManageMenuId:
                        openRouteSupervision(extras);
                        break;
                    default:
                        break;
                }

                break;
            case customerMenuId:
                switch (childId) {
                    case customerListMenuId:
                        openCustomerList(extras);
                        break;
                    case imageListMenuId:
                        openImageList(extras);
                        break;
                    case createCustomerMenuId:
                        openNewCustomerList(extras);
                        break;
                    default:
                        break;
                }

                break;
            case categoryMenuId:
                switch (childId) {
                    case productListMenuId:
                        openProductList(extras);
                        break;
                    case promotionListMenuId:
                        openPromotionProgramList(extras);
                        break;
                    default:
                        break;
                }
                break;
            case notifyProblemMenuId:
                switch (childId) {
                    case followProblemMenuId:
                        openFollowProblem(extras);
                        break;
                    case needDoneProblemMenuId:
                        openNeedDoneNoteList(extras);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onGroupSelected(int menuId) {
        // The parent's onGroupSelected is not called here, unlike onSelectionChanged, which calls
        // its parent's version.
        int groupId = menuItems.get(menuId).type;
        ViewUtils.hideKeyboard(this);
        Bundle extras = new Bundle();
        extras.putBoolean("isLeadFragment", true);
        switch (groupId) {
            // Groups that have children open a default child screen when the header itself is
            // tapped: route supervision, the customer list and the product list.
            case routeMenuId:
                openRouteSupervision(extras);
                break;
            case customerMenuId:
                openCustomerList(extras);
                break;
            case categoryMenuId:
                openProductList(extras);
                break;
            case switchTeamMenuId:
                // Uses the groupList cached in tbhvInfo, the same list that decided in
                // getMenuItems whether this item exists.
                showSwitchTeamDialog(tbhvInfo.groupList);
                break;
            case helpMenuId:
                openHelp(extras);
                break;
            case relocateMenuId:
                // The relocating flag is set before the request, so the location callbacks under
                // ids 1016 and 1017 can tell this request apart from other location requests.
                GlobalBaseActivity.setRelocating(true);
                requestLocation(this, 1016, 1017);
                break;
            // Type 9999 asks for logout confirmation instead of logging out at once.
            case 9999:
                confirmLogout();
                break;

            default:
                break;
        }
    }

    /*
     * Bao cao tien do
     */
    private void openGeneralStatistic(Bundle extras) {
        // Every open method follows the same pattern: it stores an actionLeadFragment id and the
        // target fragment's tag, then calls sendViewEvent with an action id and the ActionRouter
        // singleton.
        extras.putInt("actionLeadFragment", 161);
        extras.putString("leadFragmentTag", ProgressReportFragment.TAG);
        sendViewEvent(extras, 161,
                ActionRouter.getInstance());
    }

    /**
     * Bao cao kpi
     *
     * @param extras
     */
    private void openKpiReport(Bundle extras) {
        // Puts action id 203 and the accumulated-sales report tag into the bundle, then sends
        // event 203 through ActionRouter.
        extras.putInt("actionLeadFragment",
                203);
        extras.putString("leadFragmentTag", AccSaleProgressReportFragment.TAG);
        sendViewEvent(extras, 203,
                ActionRouter.getInstance());
    }

    /*
     * KH chua phat sinh trong thang
     */
    private void openCustomerNotPsdsReport(Bundle extras) {
        // Puts action id 190 and the customer-not-psds tag into the bundle, then sends event 190
        // through ActionRouter.
        extras.putInt("actionLeadFragment",
                190);
        extras.putString("leadFragmentTag", CustomerNotPsdsFragment.TAG);
        sendViewEvent(extras, 190,
                ActionRouter.getInstance());
    }

    /**
     * Puts action id 176 and the promotion program view tag into the bundle, then sends event 176
     * through ActionRouter.
     */
    private void openPromotionProgramList(Bundle extras) {
        extras.putInt("actionLeadFragment",
                176);
        extras.putString("leadFragmentTag", PromotionProgramView.TAG);
        sendViewEvent(extras, 176,
                ActionRouter.getInstance());
    }

    private void openImageList(Bundle extras) {
        extras.putInt("actionLeadFragment", 143);
        // This fragment is identified by its CLASS_NAME constant rather than a TAG constant.
        extras.putString("leadFragmentTag", SupervisorImageListFragment.CLASS_NAME);
        sendViewEvent(extras, 143, ActionRouter.getInstance());
    }

    private void openNewCustomerList(Bundle extras) {
        // The bundle's actionLeadFragment value (99) and the event id passed to sendViewEvent
        // (244) are different numbers here.
        extras.putInt("actionLeadFragment", 99);
        extras.putString("leadFragmentTag", NewCustomerListFragment.TAG);
        sendViewEvent(extras, 244, ActionRouter.getInstance());
    }

    /**
     * Also opened when the customer group header is tapped, not only from its child item.
     */
    private void openCustomerList(Bundle extras) {
        extras.putInt("actionLeadFragment", 64);
        extras.putString("leadFragmentTag", CustomerSaleListFragment.TAG);
        sendViewEvent(extras, 64, ActionRouter.getInstance());
    }

    /**
     * Reached both from the route group header and from its manage child.
     */
    private void openRouteSupervision(Bundle extras) {
        extras.putInt("actionLeadFragment", 65);
        extras.putString("leadFragmentTag", GsnppRouteSupervisionView.TAG);
        sendViewEvent(extras, 65,
                ActionRouter.getInstance());
    }

    private void openHelp(Bundle extras) {
        extras.putInt("actionLeadFragment",
                212);
        // The help screen is tagged with the tag constant from FragmentUtils.
        extras.putString("leadFragmentTag", FragmentUtils.TAG);
        sendViewEvent(extras, 212, ActionRouter.getInstance());
    }

    private void openFollowProblem(Bundle extras) {
        // The bundle's actionLeadFragment is 78, while the event sent is 210.
        extras.putInt("actionLeadFragment",
                78);
        extras.putString("leadFragmentTag", FollowProblemFragment.TAG);
        sendViewEvent(extras, 210, ActionRouter.getInstance());
    }

    /**
     * Puts 78 as both the bundle's actionLeadFragment and the event id, tagged with
     * ProblemNoteFragment.CLASS_NAME.
     */
    private void openNeedDoneNoteList(Bundle extras) {
        extras.putInt("actionLeadFragment",
                78);
        extras.putString("leadFragmentTag", ProblemNoteFragment.CLASS_NAME);
        sendViewEvent(extras, 78, ActionRouter.getInstance());
    }

    private void openStaffLocationMap(Bundle extras) {
        // Pending state held by the activity is cleared before the map screen opens. No other open
        // method does this.
        this.clearPendingState();
        extras.putInt("actionLeadFragment",
                51);
        extras.putString("leadFragmentTag", StaffLocationMapFragment.TAG);
        sendViewEvent(extras, 51,
                ActionRouter.getInstance());
    }

    /**
     * Puts action id 88 and the attendance view tag into the bundle, then sends event 88 through
     * ActionRouter.
     */
    private void openTakeAttendance(Bundle extras) {
        extras.putInt("actionLeadFragment", 88);
        extras.putString("leadFragmentTag", SuperVisorTakeAttendanceView.TAG);
        sendViewEvent(extras, 88,
                ActionRouter.getInstance());
    }

    /**
     * Also opened when the category group header is tapped.
     */
    private void openProductList(Bundle extras) {
        extras.putInt("actionLeadFragment", 124);
        extras.putString("leadFragmentTag", ProductListFragment.TAG);
        sendViewEvent(extras, 124, ActionRouter.getInstance());
    }

    /**
     * A leaf group. onGroupSelected opens the help screen for it.
     */
    private MenuItem2 createHelpItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_HELP), R.drawable.ic_trogiup, false, null, helpMenuId);
    }

    @Override
    public void onBackPressed() {
        // -1 means the back press goes ahead. Any other value returned by the customer search
        // fragment cancels it.
        int isBack = -1;
        // The customer search screen is checked only when more than one entry is on the back
        // stack. With one or none, back always goes to the parent class, which can close the
        // activity.
        if (getFragmentManager().getBackStackEntryCount() > 1) {

            if (CustomerSearchFragment.TAG.equals(GlobalInfo.getInstance().getCurrentTag())) {
                CustomerSearchFragment f = (CustomerSearchFragment) getFragmentManager()
                        .findFragmentByTag(CustomerSearchFragment.TAG);
                if (f != null) {
                    // The customer search fragment can block the back press when it reports
                    // unsaved input, presumably after asking the user to confirm.
                    isBack = f.confirmExitIfDirty();
                }
            }
            if (isBack == -1)
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so the warning comes back each time the activity returns to the
        // foreground while storage stays low. The dialog's agree (6969) and deny (9696) ids come
        // back through onItemClick.
        if (ViewUtils.isLowStorage(300L)) {
            ViewUtils.showConfirmDialog(this, this,
                    StringUtils.getString(GlobalInfo.getInstance().getAppContext(),
                            R.string.TEXT_WARNING_LOW_MEMORY),
                    StringUtils.getString(GlobalInfo.getInstance().getAppContext(), R.string.TEXT_AGREE),
                    6969, StringUtils.getString(GlobalInfo.getInstance().getAppContext(), R.string.TEXT_DENY),
                    9696, null);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The photo file held by the activity is stored only when present. onRestoreInstanceState
        // reads it back by the same key.
        if (takenPhotoFile != null) {
            outState.putSerializable(takePhotoStateKey, takenPhotoFile);
        }

        FragmentManager fragmentManager = getFragmentManager();
        // Album fragments are looked up by tag and stored under this activity's own keys. onCreate
        // checks for these keys to decide whether to rebuild the menu.
        CustomerAlbumFragment fragment1 = (CustomerAlbumFragment) fragmentManager
                .findFragmentByTag(CustomerAlbumFragment.TAG);
        if (fragment1 != null) {
            fragmentManager.putFragment(outState, listAlbumUserStateKey,
                    fragment1);
        }

        AlbumDetailFragment fragment2 = (AlbumDetailFragment) fragmentManager
                .findFragmentByTag(AlbumDetailFragment.TAG);
        if (fragment2 != null) {
            fragmentManager.putFragment(outState, detailAlbumUserStateKey,
                    fragment2);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getSerializable returns null when no photo was saved, so takenPhotoFile is reset to null
        // in that case.
        if (savedInstanceState != null) {
            takenPhotoFile = (File) savedInstanceState
                    .getSerializable(takePhotoStateKey);
        }
    }

}
