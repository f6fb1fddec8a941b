/*
 * Drives the salesperson's main screen. It builds a navigation drawer whose groups and children
 * depend on GlobalInfo feature flags, and opens screens by sending numbered view events through
 * SaleActionHandler. It also runs the customer visit lifecycle. On creation it asks for the
 * staff's open session (action 63), starts or ends visits with actions 62, 44 and 129, and reacts
 * to each reply in onDataEvent and onErrorEvent. Photo capture takes two paths, into a chosen
 * album from the overflow menu or as the close-door photo, each marked by a flag that
 * onActivityResult reads and then by a pending flag that the action 26 upload reply clears. Visit
 * state lives in the profile's shared visit session, which many methods read and overwrite.
 */
package com.jalrolix.function.view;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.google.gson.GsonBuilder;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.menu.MenuItem2;
import com.jalrolix.common.geo.LatLng2;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.CrashReporter;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.AbstractAlertDialog;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.common.view.ReviewPhotoFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.AlbumModel;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.sale.album.AlbumFragment;
import com.jalrolix.function.sale.album.ImageUserListFragment;
import com.jalrolix.function.sale.customer.AddCustomerFragment;
import com.jalrolix.function.sale.customerlist.CustomerFragment;
import com.jalrolix.function.sale.customernotpsds.CustomerNotPsdsFragment;
import com.jalrolix.function.sale.followproblem.FollowProblemFragment;
import com.jalrolix.function.sale.order.OrderFragment;
import com.jalrolix.function.sale.order.SaleOrderFragment;
import com.jalrolix.function.sale.order.TakeNotePopup;
import com.jalrolix.function.sale.order.TypeAlbumPopup;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.ImageCompressor;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Works with RoleActivity fields such as takenPhotoFile, locationAccuracy, isSendingAction,
 * eventReceiver and menuItems, and several overrides hand unknown ids or actions back to the base
 * class.
 */
public class SalesPersonActivity extends RoleActivity {

    /**
     * Menu type ids: onGroupSelected and onSelectionChanged switch on the type stored in each
     * MenuItem2, so a new drawer entry needs an id here and a matching case there.
     */
    public static final int RELOCATE_MENU_ID = 800;
    public static final int GENERAL_MENU_ID = 100;
    public static final String PREVIEW_PHOTO_KEY = "KEY_SAVE_PREVIEW_PHOTO";

    /**
     * Action ids handed to dialogs, popups and the camera helper come back as actionId in
     * onItemClick; those used as case labels there must differ from 1001, 1002, 1009, 6969 and 20.
     */
    public static final int TAKE_PHOTO_REQUEST = 13;
    public static final int CHANGE_ACTIVITY_REQUEST = 14;
    public static final int CHANGE_ACTIVITY_CANCEL_REQUEST = 15;
    public static final int ALBUM_TYPE_REQUEST = 18;
    public static final int CLOSE_DIALOG_REQUEST = 19;
    /**
     * CONTINUE_VISIT_REQUEST is the agree id of the already-visiting dialog and leads to
     * showLeadFragment; CANCEL_VISIT_REQUEST is its deny id and reaches the base class through the
     * default branch.
     */
    private static final int CONTINUE_VISIT_REQUEST = 16;
    private static final int CANCEL_VISIT_REQUEST = 17;

    public static final int VIEW_IMAGE_LIST_ID = 203;
    public static final int CREATE_CUSTOMER_ID = 204;

    public static final int ORDER_MENU_ID = 300;
    public static final int TOTAL_BILL_ID = 301;
    public static final int TOTAL_BILL_ACCUMULATED_ID = 302;
    public static final int ORDER_LIST_ID = 303;

    public static final int CATEGORY_MENU_ID = 400;
    public static final int PRODUCT_LIST_ID = 401;
    public static final int PROMOTION_LIST_ID = 402;
    public static final int NEED_DONE_MENU_ID = 500;
    public static final int STOCK_LOCK_ID = 6001;
    public static final int HELP_MENU_ID = 700;
    /**
     * Bundle keys written in onSaveInstanceState; onCreate reads the three fragment keys back, and
     * onRestoreInstanceState reads the others.
     */
    public static final String STATE_TAKE_FROM_MENU_KEY = "KEY_SAVE_STATE_IS_TAKE_FROM_MENU";
    public static final String STATE_TAKE_FROM_CLOSE_KEY = "KEY_SAVE_STATE_IS_TAKE_FROM_CLOSE";
    public static final String STATE_CURRENT_ALBUM_KEY = "KEY_SAVE_STATE_CURRENT_ALBUM";    

    public static final String STATE_LIST_ALBUM_KEY = "KEY_SAVE_STATE_LIST_ALBUM_USER";
    
    public static final String STATE_DETAIL_ALBUM_KEY = "KEY_SAVE_STATE_DETAIL_ALBUM_USER";

    public static final String STATE_TAKE_PHOTO_KEY = "KEY_SAVE_STATE_TAKE_PHOTO";

    public static final int GENERAL_STATISTIC_ID = 101;
    public static final int KPI_REPORT_ID = 102;
    public static final int CUSTOMER_NOT_PSDS_ID = 103;
    public static final int VISIT_MENU_ID = 200;
    public static final int CUSTOMER_LIST_ID = 201;
    public static final int CUSTOMER_ROUTED_ID = 202;

    /**
     * The album and note dialogs are built lazily on first use and then reused, so each controller
     * keeps one instance for the life of the activity.
     */
    private AbstractAlertDialog albumDialog;
    private TypeAlbumPopup albumAdapter;
    private AbstractAlertDialog noteDialog;
    private TakeNotePopup noteController;
    private PopupMenu overflowMenu;
    /**
     * The customer that distance checks measure against; checkCustomerDistance and initStaffViews
     * set it, and isWithinVisitRange reads it.
     */
    private CustomerDto selectedCustomer;
    /**
     * True between starting a close-door photo upload and its action 26 reply or error; on the
     * reply the visit is ended through openCustomerDetail.
     */
    public boolean photoCapturePending = false;
    /**
     * These flags tell which camera launch is in flight, isTakeFromClose for the close-door photo
     * and isTakeFromMenu for an album photo. Both use request code 999, so onActivityResult needs
     * them to tell the two apart, and it resets the one it handles.
     */
    boolean isTakeFromClose = false;
    boolean isTakeFromMenu = false;
    /**
     * Set when an album photo upload starts; the action 26 reply clears it and closes the progress
     * dialog without ending the visit.
     */
    public boolean menuPhotoPending = false;
    /**
     * The album picked in the album dialog, saved across recreation so its type is still known
     * when the camera returns.
     */
    AlbumInfo currentAlbum = null;
    /**
     * Action id given to the note popup; saving a note comes back to onItemClick under this id.
     */
    private final int defaultNoteRequest = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        // On recreation, a restored album list or album detail fragment means only the menu
        // listeners are reattached. A restored photo preview is added back after the menu is
        // built. Otherwise the menu is built fresh.
        if (savedInstanceState != null) {
        	AlbumFragment albumFragment=(AlbumFragment)getFragmentManager().getFragment(savedInstanceState, STATE_LIST_ALBUM_KEY);
        	ImageUserListFragment detailDialogFragment=(ImageUserListFragment)getFragmentManager().getFragment(savedInstanceState, STATE_DETAIL_ALBUM_KEY);
        	ReviewPhotoFragment reviewFragment=(ReviewPhotoFragment)getFragmentManager().getFragment(savedInstanceState,PREVIEW_PHOTO_KEY);
            if(albumFragment!=null || detailDialogFragment!=null){
            	setupMenuListeners();
            }else if(reviewFragment!=null){
            	initMenu(); 
            	showPhotoPreview(reviewFragment);
            }else {
            	initMenu(); 
            }
        } else {
            initMenu(); 
        }
        // Asks for the staff's current visit session on every creation, including recreation; the
        // action 63 reply decides whether a visit is resumed or cleared.
        loadStaffCustomerInfo();
        // isExiting is a static flag on GlobalBaseActivity, so clearing it here affects every
        // screen that reads it.
        GlobalBaseActivity.isExiting = false;
        registerReceivers();
    }
     
	private void showPhotoPreview(ReviewPhotoFragment reviewFragment) {
        // Re-adds the restored preview under ReviewPhotoFragment.TAG so a later
        // onSaveInstanceState can find it by the same tag.
        SaleActionHandler.getInstance().addFragment(getFragmentManager(), reviewFragment, ReviewPhotoFragment.TAG, false);        
	}

	@Override
    protected void onDestroy() {
        Log.i("DMSLITE", "SalesPersonActivity - onDestroy ");
        // Receivers registered in onCreate are released before the base teardown.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flags, chosen album and pending photo file are saved so that a camera result
        // delivered to a recreated activity can still be routed and uploaded.
        outState.putBoolean(STATE_TAKE_FROM_CLOSE_KEY, isTakeFromClose);
        outState.putBoolean(STATE_TAKE_FROM_MENU_KEY, isTakeFromMenu);
        if (currentAlbum != null) {
            outState.putSerializable(STATE_CURRENT_ALBUM_KEY, currentAlbum);
        }
        if (takenPhotoFile != null) {
            outState.putSerializable(STATE_TAKE_PHOTO_KEY, takenPhotoFile);
        }
        // save Fragment
        FragmentManager fm = getFragmentManager();
        //album list fragment
        AlbumFragment albumFragment= (AlbumFragment)fm.findFragmentByTag(AlbumFragment.TAG);
        // Fragments are saved by reference through putFragment only when present; onCreate reads
        // the same keys and treats a missing one as null.
        if (albumFragment!=null)
        	fm.putFragment(outState, STATE_LIST_ALBUM_KEY, albumFragment);
        //detail fragment
        ImageUserListFragment detailAlbumFragment= (ImageUserListFragment)fm.findFragmentByTag(ImageUserListFragment.TAG);
        if (detailAlbumFragment!=null)
        	fm.putFragment(outState, STATE_DETAIL_ALBUM_KEY, detailAlbumFragment);
        //review fragment
        ReviewPhotoFragment reviewFragment= (ReviewPhotoFragment)fm.findFragmentByTag(ReviewPhotoFragment.TAG);
        if (reviewFragment!=null)
        	fm.putFragment(outState, PREVIEW_PHOTO_KEY, reviewFragment);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onStart, so in a recreated activity the flags and photo file
        // are back before onActivityResult uses them.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            isTakeFromClose = savedInstanceState.getBoolean(STATE_TAKE_FROM_CLOSE_KEY);
            isTakeFromMenu = savedInstanceState.getBoolean(STATE_TAKE_FROM_MENU_KEY);
            // getSerializable returns null for a key that was not saved, so currentAlbum and
            // takenPhotoFile come back as null in that case.
            currentAlbum = (AlbumInfo) savedInstanceState.getSerializable(STATE_CURRENT_ALBUM_KEY);
            takenPhotoFile = (File) savedInstanceState.getSerializable(STATE_TAKE_PHOTO_KEY);
        }
    }

    @Override
    public void onLowMemory() {
        Log.i("DMSLITE", "SalesPersonActivity - onLowMemory ");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i("DMSLITE", "SalesPersonActivity - onTrimMemory level" + level);
        super.onTrimMemory(level);
    }

    private void bindViews() {
        initToolbar();
        initDrawer();
    }

    private void loadStaffCustomerInfo() {
        // Request for action 63: the body is a flat vector holding the key staffId followed by the
        // user's id as text, and this activity is passed as extraValue to get the reply in
        // onDataEvent.
        RequestContext pContext = new RequestContext();
        Vector<String> para = new Vector<String>();
        para.add("staffId");
        para.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id));
        pContext.requestBody = para;
        pContext.action = 63;
        pContext.extraValue = this;
        SaleActionHandler.getInstance().handleAction(pContext);
    }
    @Override
    protected void onGroupSelected(int index) {
        // The clicked group's MenuItem2 type picks the branch, not its position, so reordering
        // getMenuItems does not change which screen opens.
        int id = menuItems.get(index).type;
        ViewUtils.hideKeyboard(this);
        Bundle data = new Bundle();
        // Screens opened from this handler are flagged as lead fragments.
        data.putBoolean("isLeadFragment", true);

        switch (id) {
            // Most groups open their default screen and then call checkVisitState, which may end a
            // visit of type 1.
            case GENERAL_MENU_ID:
                checkVisitState();
                break;
            case VISIT_MENU_ID:
                openCustomerList(data);
                checkVisitState();
                break;
            case ORDER_MENU_ID:
                openOrderList(data);
                checkVisitState();
                break;
            case CATEGORY_MENU_ID:
                openProductList(data);
                checkVisitState();
                break;
            case NEED_DONE_MENU_ID:
                openNeedDone(data);
                checkVisitState();
                break;
            case HELP_MENU_ID:
                openHelp(data);
                checkVisitState();
                break;
            case RELOCATE_MENU_ID:
                // Relocation needs location services; when they are off only the alert is shown
                // and no request is made.
                if (!PositionManager.getInstance().isLocationEnabled()) {
                    ViewUtils.showLocationDisabledAlert();
                    break;
                }
                // The relocating flag is set before the location request starts; 1016 and 1017 are
                // passed to requestLocation as given.
                GlobalBaseActivity.setRelocating(true);
                requestLocation(this, 1016, 1017);
                break;
            case STOCK_LOCK_ID:
                openStockLock(data);
                checkVisitState();
                break;            
            // 9999 is treated here as logout, behind a confirmation step.
            case 9999:
                confirmLogout();
                break;
            default:
                break;
        }
    }

    private void showConfirmExit(Bundle data) {
        // Like the other open helpers below, this sends one numbered view event through
        // SaleActionHandler with the shared bundle; the helpers differ only in that number.
        sendViewEvent(data, 176, SaleActionHandler.getInstance());
    }

    private void openStockLock(Bundle data) {
         sendViewEvent(data, 197, SaleActionHandler.getInstance());
    }

    private void openHelp(Bundle data) {
        sendViewEvent(data, 212, SaleActionHandler.getInstance());
    }

    private void openNeedDone(Bundle data) {
        sendViewEvent(data, 17, SaleActionHandler.getInstance());
    }

    private void openGeneralReport(Bundle data) {
        sendViewEvent(data, 41, SaleActionHandler.getInstance());
    }

    private void openKpiReport(Bundle data) {
        sendViewEvent(data, 190, SaleActionHandler.getInstance());
    }

    private void openCustomerList(Bundle data) {
        sendViewEvent(data, 37, SaleActionHandler.getInstance());
    }

    private void openProductList(Bundle data) {
        sendViewEvent(data, 124, SaleActionHandler.getInstance());
    }

    private void openViewImageList(Bundle data) {
        sendViewEvent(data, 29, SaleActionHandler.getInstance());
    }

    @Override
    public void onItemClick(int actionId, View view, Object target) {
        switch (actionId) {
            case TAKE_PHOTO_REQUEST:
                // The flag must be set before the camera starts so onActivityResult treats the
                // result as the close-door photo; the returned file is kept for that upload.
                isTakeFromClose = true;
                takenPhotoFile = ViewUtils.takePhoto(this, 999);
                break;
            case CONTINUE_VISIT_REQUEST:
                showLeadFragment();
                break;
            case ALBUM_TYPE_REQUEST:
                // The album dialog is closed first; a failure there is only logged, so the capture
                // still starts.
                try {
                    albumDialog.cancel();
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                }
                // target is the AlbumInfo that TypeAlbumPopup passed back. It must be stored
                // before the camera starts because the upload in onActivityResult reads its album
                // type.
                currentAlbum = (AlbumInfo) target;
                isTakeFromMenu = true;
                takenPhotoFile = ViewUtils.takePhoto(this, 999);
                break;
            case defaultNoteRequest:
                // Only the note popup uses this id, so showNoteDialog has already built
                // noteController when this runs.
                saveVisitComment(noteController.getNote(), this);
                break;
            case 1001:

                // The already-visiting prompt appears only for an open session (no end time) that
                // DateUtils.isInVisitTime accepts; otherwise nothing happens. Agree continues to
                // the visit screen through CONTINUE_VISIT_REQUEST.
                UserSession userSession = GlobalInfo.getInstance().getProfile().getVisitSession();
                if (userSession != null && StringUtils.isNullOrEmpty(userSession.endTime)) {
                    if (com.jalrolix.function.util.DateUtils.isInVisitTime(userSession.startTime)) {
                        // The message alternates runs: the third append argument is 0 for the
                        // fixed texts and 1 for the customer code, name and start time.
                        SpannableBuilder builder = new SpannableBuilder();
                        builder.append(StringUtils.getString(this,R.string.TEXT_ALREADY_VISIT_CUSTOMER), BitmapUtil.getColor2(R.color.BLACK), 0);
                        builder.append(" " + userSession.customer.getCustomerCode(), BitmapUtil
                                .getColor2(R.color.BLACK), 1);
                        builder.append(" - ", BitmapUtil.getColor2(R.color.BLACK), 1);
                        // customer name
                        builder.append(userSession.customer.customerName, BitmapUtil.getColor2(R.color.BLACK), 1);
                        builder.append("  " + StringUtils.getString(this,R.string.TEXT_IN) + " ", BitmapUtil .getColor2(R.color.BLACK), 0);
                        builder.append(com.jalrolix.function.util.DateUtils.formatDateTime(userSession.startTime), BitmapUtil.getColor2(R.color.BLACK), 1);
                        builder.append(StringUtils.getString(this, R.string.TEXT_ASK_END_VISIT_CUSTOMER),
                                BitmapUtil.getColor2(R.color.BLACK), 0);
                        ViewUtils.showConfirmDialog(this, this, builder.build(), StringUtils.getString(this,R.string.TEXT_AGREE), CONTINUE_VISIT_REQUEST, StringUtils.getString(this,R.string.TEXT_DENY), CANCEL_VISIT_REQUEST, null, true, true);
                    }
                }
                
                break;
            case 1002:
                initStaffViews();
                break;
            case 1009:
                // Any exception while building or showing the popup is logged, and no menu
                // appears.
                try {
                    showOverflowMenu(view, (CustomerDto)target);
                } catch (Exception e) {
                    DebugLog.logStackTrace(e);
                    LogUtils.log("Crash PopupMenu", e.getMessage(), 2);
                }
                break;
            case 6969:
                // 6969 is the agree id of the low-storage dialog from onResume and opens the
                // system storage settings.
                startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                break;
            default:
            	// Ids not handled here go to the base class, such as CANCEL_VISIT_REQUEST,
            	// CLOSE_DIALOG_REQUEST and the low-storage deny id 9696.
            	super.onItemClick(actionId, view, target);
                break;
        }
    }

    private void showOverflowMenu(View anchor, final CustomerDto customer) {
        // A new popup is built on each call, anchored to the clicked view.
        overflowMenu = new PopupMenu(SalesPersonActivity.this, anchor);
        overflowMenu.getMenuInflater().inflate(R.menu.menuoverflow_popup, overflowMenu.getMenu());
        
        // A feedback flag of 0 removes the problem entry.
        if (GlobalInfo.getInstance().getFeedbackAllowed() == 0) {
            overflowMenu.getMenu().removeItem(R.id.actionProblem);
        }
        
        UserSession userSession = GlobalInfo.getInstance().getProfile().getVisitSession();
        // The note entry is hidden once the session already has a note or an end time.
        if (!(StringUtils.isNullOrEmpty(userSession.note)) || !(StringUtils.isNullOrEmpty(userSession.endTime))) {
            overflowMenu.getMenu().removeItem(R.id.actionTakeNote);
        }
        
        overflowMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Capture first checks the distance to this customer. When it is close enough,
                    // the album list is fetched and capture continues from the album dialog.
                    case R.id.actionCapture:
                        checkCustomerDistance(customer);
                        break;                                     
                    case R.id.actionProblem:
                        FollowProblemFragment fragment = (FollowProblemFragment) getFragmentManager().findFragmentByTag(FollowProblemFragment.TAG);
                        // The problem screen opens only if it is not already in the fragment
                        // manager, so repeated taps do not stack copies.
                        if(fragment == null){
                            Bundle msgData = new Bundle();
                            msgData.putSerializable("INTENT_DATA", customer);
                            sendViewEvent(msgData, 16, SaleActionHandler.getInstance());
                        }                        
                        break;
                    case R.id.actionTakeNote:
                        showNoteDialog(customer);
                        break;
                    default:
                        break;
                }
                // Returning true marks each click as consumed, including unknown item ids.
                return true;
            }
        });
        overflowMenu.show();
    }

    public void checkCustomerDistance(CustomerDto customer) {
        // Stored so later range checks and the dialogs refer to the same customer.
        this.selectedCustomer = customer;
        LatLng2 customerLocation = new LatLng2(customer.lat, customer.lng);
        LatLng2 currentLocation = new LatLng2(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
        // Both positions need strictly positive latitude and longitude, and the distance must not
        // exceed locationAccuracy plus the capture radius. With locationAccuracy 20 and radius 50,
        // a distance of 65 passes and 80 fails. A customer at latitude 0 fails whatever the
        // distance.
        if (currentLocation.latitude > 0 && currentLocation.longitude > 0 && customerLocation.latitude > 0 && customerLocation.longitude > 0 && (ViewUtils.distanceBetween(currentLocation, customerLocation) <= locationAccuracy + GlobalInfo.getInstance().getRadiusVisitCapture())) {
            // truong hop khoang cach ok thi dua vao activity
            requestCustomerVisit(""+customer.customerId, GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        } else {
            SpannableBuilder builder = new SpannableBuilder();
            // The label is shortCode-name when both are present, otherwise just the name.
            if (!StringUtils.isNullOrEmpty(customer.shortCode) && !StringUtils.isNullOrEmpty(customer.customerName)) {
                builder.append(customer.shortCode, BitmapUtil
                      .getColor2(R.color.BLACK), 1);
                builder.append("-", BitmapUtil
                    .getColor2(R.color.BLACK), 1);
                builder.append(customer.customerName, BitmapUtil
                            .getColor2(R.color.BLACK), 1);
            } else {
                builder.append(customer.customerName, BitmapUtil
                                .getColor2(R.color.BLACK), 1);
            }

            String messageString = "";
            // With network and location on, the message is the too-far text. Without network, a
            // relocate hint is added. When location services are off, neither branch runs and no
            // dialog appears.
            if (ViewUtils.isNetworkAvailable() && PositionManager.getInstance().isLocationEnabled()) {
                        messageString = StringUtils.getString(this,R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1) + " " + builder.build() + " " + StringUtils.getString(this, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);
                        // global save log
                        logCustomerMessage(String.valueOf(customer.customerId), messageString);
                        ViewUtils.showAlertDialog(this, this, messageString, StringUtils.getString(this, R.string.TEXT_BUTTON_CLOSE), CLOSE_DIALOG_REQUEST, null, true);
            } else if (!ViewUtils.isNetworkAvailable() && PositionManager.getInstance().isLocationEnabled()) {
                    messageString = StringUtils.getString(this,R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1)
                     + " " + builder.build() + " "
                     + StringUtils.getString(this, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2)
                     + StringUtils.getString(this, R.string.TEXT_RELOCATE_NETWORK_TO_GET_LOCATION);
                    // global save log
                    logCustomerMessage(String.valueOf(customer.customerId), messageString);
                    ViewUtils.showAlertDialog(this, this, messageString, StringUtils.getString(this,R.string.TEXT_BUTTON_CLOSE), CLOSE_DIALOG_REQUEST, null, true);
                    return;
            }
        }
    }
    
    /**
     * Asks to take the close-door photo of the visiting customer, or tells that the user is too far away.
     */
    public void initStaffViews() {		
        // Reached through action id 1002, and acts only while the stored session is open (no end
        // time); the session's customer becomes selectedCustomer for the range check.
        UserSession userSession = GlobalInfo.getInstance().getProfile().getVisitSession();

        if (userSession != null && StringUtils.isNullOrEmpty(userSession.endTime)) {
            selectedCustomer = userSession.customer;
            selectedCustomer.lat = userSession.customer.lat;
            selectedCustomer.lng = userSession.customer.lng;
            // In range: asks to confirm the close-door photo; agree sends TAKE_PHOTO_REQUEST and
            // deny sends id 0.
            if (isWithinVisitRange()) {
                SpannableBuilder builder = new SpannableBuilder();
                builder.append(StringUtils.getString(this,R.string.TEXT_CONFIRM_CUSTOMER), BitmapUtil
                   .getColor2(R.color.BLACK), 0);
                builder.append(" " + userSession.customer.getCustomerCode(), BitmapUtil
                                .getColor2(R.color.BLACK), 1);
                builder.append(" - ", BitmapUtil.getColor2(R.color.BLACK), 1);
                // customer name
                builder.append(userSession.customer.customerName + " ", BitmapUtil.getColor2(R.color.BLACK), 1);
                builder.append(StringUtils.getString(this, R.string.TEXT_CONFIRM_CUSTOMER_CLOSE_DOORS), BitmapUtil.getColor2(R.color.BLACK), 0);
                ViewUtils.showConfirmDialog(this, this, builder.build(), StringUtils.getString(this,R.string.TEXT_AGREE), TAKE_PHOTO_REQUEST, StringUtils.getString(this,R.string.TEXT_DENY), 0, null);
            } else if (ViewUtils.isNetworkAvailable() && PositionManager.getInstance().isLocationEnabled()) {
                    // Non-positive customer coordinates get a location error instead of the
                    // too-far text, because the range check can never pass for them.
                    if (selectedCustomer.lat <= 0 || selectedCustomer.lng <= 0) {
                        showMessage(com.jalrolix.function.util.DateUtils.getString(R.string.ERROR_CUSTOMER_LOCATION));
                    } else {
                        SpannableBuilder builder = new SpannableBuilder();
                        builder.append(StringUtils
                                .getString(this,R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1),
                                                BitmapUtil.getColor2(R.color.BLACK),
                                                0);                        
                        builder.append(" " + selectedCustomer.customerName, BitmapUtil
                                .getColor2(R.color.BLACK),1);
                        builder.append(" - ", BitmapUtil.getColor2(R.color.BLACK), 1);                                
                        builder.append(selectedCustomer.getCustomerCode() + " ",
                                BitmapUtil.getColor2(R.color.BLACK), 1);
                        builder.append(StringUtils.getString(this, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_CLOSE_2), BitmapUtil.getColor2(R.color.BLACK), 0);
                        // The customer goes along as the dialog target with CLOSE_DIALOG_REQUEST.
                        ViewUtils.showAlertDialog(this, this, builder.build(), StringUtils.getString(this, R.string.TEXT_BUTTON_CLOSE), CLOSE_DIALOG_REQUEST, selectedCustomer, false);
                    }
            } else if (!ViewUtils.isNetworkAvailable() && PositionManager.getInstance().isLocationEnabled()) {
                // Without network the message is a plain string with the relocate hint appended.
                String messageString = StringUtils
                        .getString(this,R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1) + " " + selectedCustomer.customerName
                        + " - " + selectedCustomer.getCustomerCode()
                        + StringUtils.getString(this, R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_CLOSE_2)
                        + StringUtils.getString(this, R.string.TEXT_RELOCATE_NETWORK_TO_GET_LOCATION);
                ViewUtils.showAlertDialog(this, this, messageString, StringUtils.getString(this, R.string.TEXT_BUTTON_CLOSE), CLOSE_DIALOG_REQUEST, selectedCustomer, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The whole handler sits inside a catch of Throwable, so any failure while processing a
        // camera result is logged and not rethrown.
        try {
            switch (requestCode) {
                case 999:
                    // 999 is the camera request code of both photo paths. The flag set before
                    // launch picks the upload, and it is reset first so a later result is not
                    // handled twice.
                    if (isTakeFromClose) {
                        // if take photo from close customer page
                        isTakeFromClose = false;
                        if (resultCode == RESULT_OK) {
                        // An OK result with no photo file shows the capture error. A result that
                        // is not OK does nothing beyond clearing the flag.
                        if (takenPhotoFile != null) {
                            String currentPhotoPath = takenPhotoFile.getAbsolutePath();
                    		// The photo is compressed from its path with the setting 600, and the
                    		// upload starts only if compression reports success.
                    		ImageCompressor mCompressor=new ImageCompressor(this, currentPhotoPath, 600);
                    		mCompressor.compress(data);
                            if (mCompressor.isCompressed()) {
                                // eventReceiver points at this activity before the upload, and the
                                // action 26 reply clears it again.
                                eventReceiver = this;
                                // The range check result is passed to uploadPhoto; the upload
                                // starts whether or not it is in range.
                                boolean isPermissionOk = isWithinVisitRange();
                                // Marks that the upload reply (action 26) should end the visit.
                                photoCapturePending = true;
                                // The close-door photo uses the album type from the detail view,
                                // not currentAlbum, along with the ids of the customer in the
                                // stored visit session.
                                uploadPhoto(GlobalInfo.getInstance().getDetailView().getAlbumType(), GlobalInfo.getInstance().getProfile().getVisitSession().customer.getCustomerId(), GlobalInfo.getInstance().getProfile().getVisitSession().customer.getCustomerCode(),isPermissionOk);
                            }
                        } else {
                            showMessage(StringUtils.getString(this, R.string.TEXT_ERROR_CAPTURE));
                        }
                      } 
                        break;
                    } else if (isTakeFromMenu) {
                        isTakeFromMenu = false;
                        if (resultCode == RESULT_OK) {
                            // The album path needs currentAlbum to be non-null; without it the
                            // compressed photo is not uploaded.
                            String currentPhotoPath = takenPhotoFile.getAbsolutePath();
                    		ImageCompressor mCompressor=new ImageCompressor(this, currentPhotoPath, 600);
                    		mCompressor.compress(data);
                            if (mCompressor.isCompressed() && currentAlbum!=null) {
                                menuPhotoPending = true;
                                eventReceiver = this;
                                boolean isPermissionOk = isWithinVisitRange();
                                uploadPhoto(currentAlbum.getAlbumType(), GlobalInfo.getInstance().getProfile().getVisitSession().customer.getCustomerId(), GlobalInfo.getInstance().getProfile().getVisitSession().customer.getCustomerCode(), isPermissionOk);
                            }
                        }
                        break;
                    }
                // When neither flag is set, case 999 falls through into default and the base class
                // gets the result; other request codes go there directly.
                default:
                	super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Throwable e) {
            LogUtils.log("ActivityState", "GlobalBaseActivity : " +CrashReporter.formatStackTrace(e), 0);
        }

    }

    /**
     * Same rule as checkCustomerDistance, measured against selectedCustomer: positive coordinates
     * on both sides and a distance no greater than locationAccuracy plus the capture radius.
     */
    private boolean isWithinVisitRange() {
        try {
            // is in photo range
            boolean result = false;
            // customer location
            LatLng2 customer = new LatLng2(selectedCustomer.lat, selectedCustomer.lng);
            // current user location
            LatLng2 userLocation = new LatLng2(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance().getProfile().getLocation()
                    .getLongitude());
            // distance
            double distance = ViewUtils.distanceBetween(userLocation, customer);
            double photoDistance = GlobalInfo.getInstance().getRadiusVisitCapture();            
            if (userLocation.latitude > 0 && userLocation.longitude > 0 && customer.latitude > 0 && customer.longitude > 0 && (distance <= locationAccuracy + photoDistance)) {
                result = true;
            }
           
            return result;
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        }
        // Any exception, such as a null selectedCustomer, makes the check report true, so callers
        // go on as if in range.
        return true;
    }

    public void openCustomerDetail() {
        // Ends the open visit with code 1, marks the profile as not visiting and shows the visit
        // group. onDialogResult sends action 44 only for a session started on the current date.
        onDialogResult("1", null, null, this);
        GlobalInfo.getInstance().getProfile().setVisiting(false);
        updateVisitBar();
        openGroupByType(VISIT_MENU_ID);
    }

    private void openOrderList(Bundle data) {
        sendViewEvent(data, 113, SaleActionHandler.getInstance());
    }

    public void showLeadFragment() {
        // Ends the open visit with code 0 and returns to the visit group. The visiting flag is
        // left for the action 44 reply to clear.
        onDialogResult("0", null, null, this);
        openGroupByType(VISIT_MENU_ID);
    }

    @Override
    public void onDataEvent(AppMessage message) {
        RequestContext pContext = message.getContext();
        switch (pContext.action) {
            // Upload reply: a close-door upload ends the visit and opens the customer screen, and
            // an album upload only closes the progress. Any other 26 reply just clears
            // eventReceiver.
            case 26: {
                if (photoCapturePending) {
                    photoCapturePending = false;
                    openCustomerDetail();
                    closeProgressDialog();
                } else if (menuPhotoPending) {
                    menuPhotoPending = false;
                    closeProgressDialog();
                }
                eventReceiver = null;
                break;
            }
            case 44: {
                // Visit-end reply: the profile stops visiting and stores the session that was
                // sent, now carrying its end time.
                GlobalInfo.getInstance().getProfile()
                        .setVisiting(false);
                UserSession userSession = (UserSession) pContext.requestBody;
                GlobalInfo.getInstance().getProfile()
                        .setVisitSession(userSession);
                break;
            }
            // Album list reply for the capture flow that requestCustomerVisit started; with no
            // model or no albums, the progress closes and no dialog opens.
            case 58: {
                closeProgressDialog();
                AlbumModel model = (AlbumModel) message.getData();
                if (model != null && model.albums != null) {
                    showAlbumChooser(model.albums);
                }
                break;
            }
            case 62: {
                // Visit-start reply: releases the send guard set in startVisitFromCustomer and
                // marks the profile as visiting.
                isSendingAction = false;
                GlobalInfo.getInstance().getProfile()
                        .setVisiting(true);
                UserSession userSession = (UserSession) pContext.requestBody;
                GlobalInfo.getInstance().getProfile()
                        .setVisitSession(userSession);
                break;
            }
            case 63: {

                // init visit view or gallery view
                UserSession userSession = (UserSession) message.getData();
                // A session found for the staff is resumed. Visit type 0 starts the timer and
                // loads the customer detail (action 200), and any other type stops it. With no
                // session, a locally stored one is cleared and the drawer returns to the visit
                // group; if none is stored, nothing changes.
                if (userSession != null) {
                    GlobalInfo.getInstance().getProfile().setVisiting(true);
                    GlobalInfo.getInstance().getProfile().setVisitSession(userSession);

                    if (userSession.visitType == 0) {
                        startVisitTimer(userSession.customer);
                        loadCustomerDetail(String.valueOf(userSession.customer.customerId));
                    } else {
                        stopVisitTimer(userSession.customer);
                    }
                } else {
                    if(GlobalInfo.getInstance().getProfile().getVisitSession() != null){
                        GlobalInfo.getInstance().getProfile().setVisiting(false);
                        GlobalInfo.getInstance().getProfile().setVisitSession((UserSession) null);
                        updateVisitBar();
                        openGroupByType(VISIT_MENU_ID);
                    }
                }

                break;
            }
            case 129:
                // Action log reply: only the send guard is released.
                isSendingAction = false;
                break;
            case 200:
                // The customer detail reply refreshes the visit bar when it carries data.
                if ((UserSession) message.getData() != null) {
                    updateVisitBar();
                }
                break;
            case 218:
                // Note saved: the popup is marked dirty, the session sent with the request
                // replaces the stored one, and the note dialog closes if it is still open.
                noteController.setDirty(true);
                GlobalInfo.getInstance().getProfile().setVisitSession((UserSession) pContext.requestBody);
                if (noteDialog.isShowing()) {
                    noteDialog.dismiss();
                }
                break;

            default:
            	super.onDataEvent(message);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage message) {
        RequestContext pContext = message.getContext();
        // Failures of the start and log requests release the send guard so the user can retry.
        if (message.getContext().action == 62
                || message.getContext().action == 129) {
            isSendingAction = false;
        }

        switch (pContext.action) {
            case 26: {
                // A failed close-door upload only closes the progress and skips base error
                // handling; an album upload failure goes to the base class.
                if (photoCapturePending) {
                    photoCapturePending = false;

                    closeProgressDialog();
                    break;
                } 
                super.onErrorEvent(message);
                break;
            }
            default:
            	super.onErrorEvent(message);
                break;
        }
    }

    @Override
    protected ArrayList<MenuItem2> getMenuItems() {

        // Each feature flag counts as on only when it equals 1.
        boolean enableOrder = GlobalInfo.getInstance().getIsOrderAllowed() == 1;
        boolean enableLocking = GlobalInfo.getInstance().getStockTotalAllowed() == 1;
        boolean enableAddCustomer = GlobalInfo.getInstance().getCustomerAddingAllowed() == 1;        
        boolean enableDealProblem = GlobalInfo.getInstance().getFeedbackAllowed() == 1;
        ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        if (GlobalInfo.getInstance().getCheckBeyondRouting() == 1L) {
        }
        // Order is General, Visit, then Order and Category if ordering is on, Need done if
        // feedback is on, Stock lock when three conditions hold, then Help and Logout. With
        // ordering off and feedback on: General, Visit, Need done, Help, Logout. General gets the
        // order flag, so its KPI and not-PSDS children appear only with ordering on.
        menuItems.add(createGeneralItem(enableOrder));
        menuItems.add(createVisitItem(enableAddCustomer));
        if (enableOrder) {
            menuItems.add(createOrderItem());
        }
        if (enableOrder) {
            menuItems.add(createCategoryItem());
        }
        if (enableDealProblem) {
            menuItems.add(this.createNeedDoneItem());
        }

        // Stock lock needs ordering, the stock-total flag and the config view's allowStockLock
        // together.
        if (enableOrder && enableLocking && GlobalInfo.getInstance().getCfView().allowStockLock) {
            menuItems.add(this.createStockLockItem());
        }
        menuItems.add(this.createHelpItem());
        menuItems.add(createLogoutItem());
        return menuItems;
    }

    private MenuItem2 createStockLockItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_STOCK_LOCK), R.drawable.ic_lock_one, false, null, STOCK_LOCK_ID);
    }

    private MenuItem2 createHelpItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_HELP), R.drawable.ic_trogiup, false, null, HELP_MENU_ID);
    }

    private MenuItem2 createCategoryItem() {

        ArrayList<MenuItem2> childrens = new ArrayList<MenuItem2>();
        childrens.add(createMenuItem(StringUtils.getString(this, R.string.TITLE_PRODUCT_LIST), R.drawable.ic_dot, true, null, PRODUCT_LIST_ID));
        // The promotion child is added only for promotion type 2 or 3.
        if (GlobalInfo.getInstance().getPromotionType() == 3
                || GlobalInfo.getInstance().getPromotionType() == 2) {
            childrens.add(createMenuItem(StringUtils.getString(this, R.string.TITLE_PROMOTION_PROGRAM_LIST_VIEW), R.drawable.ic_dot, true, null, PROMOTION_LIST_ID));

        }

        return createMenuItem(StringUtils.getString(this, R.string.TEXT_CATEGORY), R.drawable.ic_danhmuc, false, childrens, CATEGORY_MENU_ID);
    }

    private MenuItem2 createNeedDoneItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_HEADER_MENU_NEED_DONE), R.drawable.ic_theodoikhacphuc, false, null, NEED_DONE_MENU_ID);
    }

    private MenuItem2 createOrderItem() {

        ArrayList<MenuItem2> childrens = new ArrayList<MenuItem2>();
        childrens.add(createMenuItem(
                StringUtils
                        .getString(this, R.string.TITLE_MODULE_LIST_ORDER),
                R.drawable.ic_dot, true, null, ORDER_LIST_ID));
        childrens.add(createMenuItem(
                StringUtils
                        .getString(this, R.string.TITLE_TOTAL_BILL_LIST_VIEW),
                R.drawable.ic_dot, true, null, TOTAL_BILL_ID));
        childrens.add(createMenuItem(
                StringUtils.getString(this,
                        R.string.TITLE_TOTAL_BILL_ACCUMULATED_LIST_VIEW),
                R.drawable.ic_dot, true, null, TOTAL_BILL_ACCUMULATED_ID));
        return createMenuItem(
                StringUtils.getString(this, R.string.TEXT_ORDER),
                R.drawable.ic_shopping_cart, false, childrens,
                ORDER_MENU_ID);
    }

    private MenuItem2 createVisitItem(boolean enableAddCustomer) {

        ArrayList<MenuItem2> childrens = new ArrayList<MenuItem2>();
        childrens.add(createMenuItem(
                StringUtils.getString(this,
                        R.string.TEXT_LIST_CUSTOMER), R.drawable.ic_dot, true,
                null, CUSTOMER_LIST_ID));
        childrens.add(createMenuItem(
            StringUtils.getString(this, R.string.TITLE_CUSTOMER_ROUTED_VIEW),
            R.drawable.ic_dot, true,
            null, CUSTOMER_ROUTED_ID));

        // Create-customer appears only when customer adding is allowed; the other three Visit
        // children are always added.
        if (enableAddCustomer) {
            childrens.add(createMenuItem(
                    StringUtils.getString(this,
                            R.string.TITLE_CREATE_NEW_CUSTOMER), R.drawable.ic_dot,
                    true, null, CREATE_CUSTOMER_ID));
        }
        childrens.add(createMenuItem(
                StringUtils.getString(this,
                        R.string.TITLE_VIEW_IMAGE_LIST), R.drawable.ic_dot,
                true, null, VIEW_IMAGE_LIST_ID));
        
        return createMenuItem(
                StringUtils.getString(this, R.string.TEXT_VISIT),
                R.drawable.ic_khachang, false, childrens,
                VISIT_MENU_ID);
    }

    private MenuItem2 createRelocateItem() {
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_RELOCATE), R.drawable.ic_my_locations, false, null, RELOCATE_MENU_ID);
    }

    private MenuItem2 createGeneralItem(boolean enableReportKpi) {

        ArrayList<MenuItem2> childrens = new ArrayList<MenuItem2>();
        childrens.add(createMenuItem(
                StringUtils.getString(this, R.string.TITLE_GENERAL_STATISTIC_VIEW), R.drawable.ic_dot, true, null,
                GENERAL_STATISTIC_ID));
        if (enableReportKpi) {
            childrens.add(createMenuItem(
                    StringUtils.getString(this, R.string.TEXT_REPORT_KPI), R.drawable.ic_dot, true, null,
                    KPI_REPORT_ID));
            childrens.add(createMenuItem(
                    StringUtils.getString(this, R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH), R.drawable.ic_dot, true, null,
                    CUSTOMER_NOT_PSDS_ID));
        }
        return createMenuItem(StringUtils.getString(this, R.string.TEXT_GENERAL), R.drawable.ic_tongquan, false,
                childrens, GENERAL_MENU_ID);
        
    }

    @Override
    protected void onSelectionChanged(int indexGroup, int indexChild) {
        // Group and child are resolved to their menu types, and the visit state is checked before
        // any screen opens.
        int currentParent = menuItems.get(indexGroup).type;
        int currentChild = menuItems.get(indexGroup).getChildren()
                .get(indexChild).type;
        checkVisitState();
        Bundle data = new Bundle();
        data.putBoolean("isLeadFragment", true);
        ViewUtils.hideKeyboard(this);

        switch (currentParent) {
            case GENERAL_MENU_ID:
                switch (currentChild) {
                    case GENERAL_STATISTIC_ID:
                        openGeneralReport(data);
                        break;
                    case KPI_REPORT_ID:
                        openKpiReport(data);
                        break;
                    case CUSTOMER_NOT_PSDS_ID:
                        openCustomerNotPsds(data);
                        break;
                    default:
                        break;
                }
                break;
            case VISIT_MENU_ID:
                switch (currentChild) {
                    case CUSTOMER_LIST_ID:
                        openCustomerList(data);
                        break;
                    case CUSTOMER_ROUTED_ID:
                        openCustomerRouted(data);
                        break;
                    case VIEW_IMAGE_LIST_ID:
                        openViewImageList(data);
                        break;
                    case CREATE_CUSTOMER_ID:
                        openCreateCustomer(data);
                        break;
                    default:
                        break;
                }
                break;
            case ORDER_MENU_ID:
                switch (currentChild) {
                    case TOTAL_BILL_ID:
                        openTotalBill(data);
                        break;
                    case TOTAL_BILL_ACCUMULATED_ID:
                        openTotalBillAccumulated(data);
                        break;
                    case ORDER_LIST_ID:
                        openOrderList(data);
                        break;
                    default:
                        break;
                }

                break;
            case CATEGORY_MENU_ID:
                switch (currentChild) {
                    case PRODUCT_LIST_ID:
                        openProductList(data);
                        break;
                    case PROMOTION_LIST_ID:
                        // The promotion list child goes through showConfirmExit, which sends view
                        // event 176.
                        showConfirmExit(data);
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    private void checkVisitState() {
        // A session of visit type 1 is ended with code 0 on navigation; a finished session only
        // refreshes the visit bar.
        UserSession userSession = GlobalInfo.getInstance().getProfile().getVisitSession();
        if (userSession != null && userSession.visitType == 1) {
            onDialogResult("0", null, null, this);
        }
        if (userSession != null && userSession.isFinished()) {
            updateVisitBar();
        }
    }

    private void openTotalBill(Bundle data) {
        sendViewEvent(data, 173, SaleActionHandler.getInstance());
    }

    private void openTotalBillAccumulated(Bundle data) {
        sendViewEvent(data, 30, SaleActionHandler.getInstance());
    }

    private void openCustomerNotPsds(Bundle data) {
        sendViewEvent(data, 202, SaleActionHandler.getInstance());
    }

    private void openCreateCustomer(Bundle data) {
        sendViewEvent(data, 99, SaleActionHandler.getInstance());
    }
    
    private void openCustomerRouted(Bundle data) {
        // Pending state is cleared before the routed-customer screen opens.
        clearPendingState();
        sendViewEvent(data, 40, SaleActionHandler.getInstance());
    }

    protected boolean selectChild(int indexOfGroup, int indexOfChild) {
        FragmentManager fragmentManager = getFragmentManager();
        // Switches on the sum of the indexes, then checks the exact pair. Sum 1 covers (1,0) for
        // the order screen and (0,1) for the not-PSDS screen. Sum 2 covers (0,2), (1,1) and (2,0),
        // all checked against the customer list. True means that screen is already visible.
        switch (indexOfGroup + indexOfChild) {
            case 1:
            {
                // For (1,0) the inner break leaves the switch, so the not-PSDS check below is
                // skipped.
                if (indexOfGroup == 1 && indexOfChild == 0) {
                    BaseFragment orderFragment = (BaseFragment) fragmentManager.findFragmentByTag(OrderFragment.TAG);
                     if (orderFragment != null && orderFragment.isVisible()) {
                         return true;
                     }
                    break;
                }

                if (indexOfGroup == 0 && indexOfChild == 1) {
                    BaseFragment customerNotPsdsFragment = (BaseFragment) fragmentManager.findFragmentByTag(CustomerNotPsdsFragment.TAG);
                     if (customerNotPsdsFragment != null && customerNotPsdsFragment.isVisible()) {
                         return true;
                     }
                }
                break;
            }
            case 2:
            {
            	BaseFragment customerFragment = (BaseFragment) fragmentManager.findFragmentByTag(CustomerFragment.TAG);
                if (customerFragment != null && customerFragment.isVisible()) {
                    return true;
                }
            }
                 break;
            default:
                break;
        }
        return false;
    }

    public void startVisitFromCustomer(CustomerDetailModel dto) {
        // isSendingAction blocks a second start until the action 62 reply or error clears it; a
        // call while it is set is ignored.
        if (!isSendingAction) {
            isSendingAction = true;

            // The session is built from the customer detail, the current user and the current
            // location, with start time now and code 0.
            UserSession userSession = new UserSession();
            userSession.customer.customerId = dto.customer.customerId;
            userSession.customer.customerName = dto.customer.customerName;
            userSession.customer.shortCode = dto.customer.shortCode;
            userSession.customer.customerCode = dto.customer.customerCode;
            userSession.customer.lat = dto.customer.lat;
            userSession.customer.lng = dto.customer.lng;
            userSession.startTime = DateUtils.getCurrentDateTime();
            userSession.visitType = dto.visitType;
            userSession.staffCode = GlobalInfo.getInstance().getProfile().getUserInfo().staffCode;
            userSession.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().id;
            userSession.latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            userSession.longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
            userSession.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
            userSession.staffCode = GlobalInfo.getInstance().getProfile().getUserInfo().staffCode;
            userSession.routingId = dto.routingId;
            userSession.code = "0";

            // The new session is stored in the profile before the request is sent, so it is
            // visible while the save is pending.
            GlobalInfo.getInstance().getProfile()
                    .setVisitSession(userSession);
            // save database
            RequestContext pContext = new RequestContext();
            pContext.requestBody = userSession;
            pContext.extraValue = this;
            pContext.action = 62;
            SaleActionHandler.getInstance().handleAction(pContext);
        }
    }

    /**
     * ham goi log
     */
    public void startActionLog(String visitDate, String code, String comment,
                               long customerId, String type, long reasonId) {       
        // Shares the isSendingAction guard with startVisitFromCustomer, so either call is ignored
        // while the other's request is outstanding.
        if (!isSendingAction) {
            isSendingAction = true;
            RequestContext pContext = new RequestContext();
            UserSession userSession = new UserSession();
            userSession.staffCode = GlobalInfo.getInstance().getProfile()
                    .getUserInfo().staffCode;
            userSession.customer.customerId = customerId;
            userSession.staffId = GlobalInfo.getInstance().getProfile()
                    .getUserInfo().id;
            // A completed record: the end time is now and the start time is the given visit date.
            userSession.endTime = DateUtils.getCurrentDateTime();
            userSession.startTime = visitDate;
            userSession.latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            userSession.longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
            userSession.comment = comment;
            userSession.code = code;
            // type must be a decimal integer string, otherwise parseInt throws
            // NumberFormatException.
            userSession.visitType = Integer.parseInt(type);
            userSession.shopId = GlobalInfo.getInstance().getProfile()
                    .getUserInfo().shopId;
            // reasonId is stored in the session's routingId field.
            userSession.routingId = reasonId;
            pContext.requestBody = userSession;
            pContext.extraValue = this;
            pContext.action = 129;
            pContext.blockRequest = false;
            // send request
            SaleActionHandler.getInstance().handleAction(pContext);
        }

    }

    @Override
    public void onDialogResult(String code, String reason, CustomerDetailModel dto, Object target) {
        // The visit bar is refreshed first, whether or not a visit gets ended.
        updateVisitBar();
        UserSession userSession = GlobalInfo.getInstance().getProfile()
                .getVisitSession();
        if (userSession != null && StringUtils.isNullOrEmpty(userSession.endTime)) {
            // The visit ends only when compareDate reports 0 for the start time against now.
            // Otherwise the open session is left as is and logged as JSON holding only its @Expose
            // fields.
            if(com.jalrolix.function.util.DateUtils.compareDate(userSession.startTime, DateUtils.getCurrentDateTime()) == 0) {
                userSession.endTime = DateUtils.getCurrentDateTime();
                userSession.code = code;
                userSession.comment = reason;
                userSession.shopId = GlobalInfo.getInstance().getProfile()
                        .getUserInfo().shopId;
                GlobalInfo.getInstance().getProfile().setVisitSession(userSession);
                RequestContext pContext = new RequestContext();
                pContext.requestBody = userSession;
                // The caller's target goes as extraValue and the detail model as userData.
                pContext.extraValue = target;
                pContext.userData = dto;
                pContext.action = 44;
                pContext.blockRequest = false;

                // send request
                SaleActionHandler.getInstance().handleAction(pContext);                
            } else {
                // show out of date message                
                LogUtils.log("Update action log out of date", logTag + " - " +
               	 new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create().toJson(userSession), 2);                
            }
        }
    }

    /**
     * save visit comment
     */
    public void saveVisitComment(String comment, Object target) {
        UserSession session = GlobalInfo.getInstance().getProfile().getVisitSession();
        // A note is saved only on an open session. It is set on the stored session before the
        // action 218 request, whose reply closes the note dialog.
        if (session != null && StringUtils.isNullOrEmpty(session.endTime)) {
            session.note = comment;
            GlobalInfo.getInstance().getProfile().setVisitSession(session);
            RequestContext pContext = new RequestContext();
            pContext.requestBody = session;
            pContext.extraValue = target;
            pContext.action = 218;

            // send request
            SaleActionHandler.getInstance().handleAction(pContext);
        } else {
            // show out of date message
            LogUtils.log("Update action log out of date", logTag + " - " +
              	 new GsonBuilder()
                   .excludeFieldsWithoutExposeAnnotation()
                   .create().toJson(session), 2);
        }
    }

    /**
     * select dinh huong tren 1 group cu the
     *
     * @return true: can bat su kien thay doi group, false: khong can thi chay binh thuong
     */    
    private boolean selectGroup(int index) {
        // order
        if (SaleOrderFragment.CLASS_NAME.equals(GlobalInfo.getInstance().getCurrentTag())) {
            // Leaving the sale order screen with a non-empty confirm message shows a dialog
            // carrying the target group index, and returns true so onItemClick does not open the
            // group yet.
            SaleOrderFragment fragment = (SaleOrderFragment) getFragmentManager().findFragmentByTag(
                    SaleOrderFragment.CLASS_NAME);
            if (fragment != null) {
                String message = fragment.getConfirmExitMessage();
                if (!StringUtils.isNullOrEmpty(message)) {
                    ViewUtils.showConfirmDialog(this, this, message, StringUtils.getString(this, R.string.TEXT_AGREE), CHANGE_ACTIVITY_REQUEST, 
                    		                StringUtils.getString(this, R.string.TEXT_DENY), CHANGE_ACTIVITY_CANCEL_REQUEST, Integer.valueOf(index));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!selectGroup(position)) {
            openGroup(position);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With more than one back stack entry, the current fragment's handler decides: -1 falls
        // back to the default back behaviour and any other value consumes the press. A missing
        // customer list fragment counts as 0, so the press is consumed. With one entry or fewer,
        // the default runs.
        if (fm.getBackStackEntryCount() > 1) {
            // get result state of handling back pressed
            int result = -1;
            // order
            if(SaleOrderFragment.CLASS_NAME.equals(GlobalInfo.getInstance().getCurrentTag())) {
                SaleOrderFragment fragment = (SaleOrderFragment) fm
                        .findFragmentByTag(SaleOrderFragment.CLASS_NAME);
                if (fragment != null) {
                    result = fragment.handleBackPress();
                }
            // Customer list
            } else if (CustomerFragment.TAG.equals(GlobalInfo
                    .getInstance().getCurrentTag())) {
                CustomerFragment fragment = (CustomerFragment) fm
                        .findFragmentByTag(CustomerFragment.TAG);
                if (fragment != null) {
                    result = fragment.handleBack();
                } else {
                    result = 0;
                }
                // Add Customer
            } else if(AddCustomerFragment.FRAGMENT_TAG.equals(GlobalInfo.getInstance().getCurrentTag())) {
                AddCustomerFragment fragment = (AddCustomerFragment) fm
                        .findFragmentByTag(AddCustomerFragment.FRAGMENT_TAG);
                if (fragment != null) {
                    result = fragment.handleBack();
                }
            }
            if (result == -1) {                
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void loadCustomerDetail(String customerId) {
        RequestContext pContext = new RequestContext();
        // Request for action 200: staff id and customer id as strings, with the reply going to
        // this activity.
        Bundle para = new Bundle();
        para.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().id));
        para.putString("INTENT_CUSTOMER_ID", customerId);
        pContext.requestBody = para;
        pContext.action = 200;
        pContext.extraValue = this;
        SaleActionHandler.getInstance().handleAction(pContext);
    }

    private void requestCustomerVisit(String customerId, String staffCode){
        // The progress dialog stays open until the action 58 reply closes it.
        showProgressDialog();
        Bundle para = new Bundle();
        para.putString("INTENT_CUSTOMER_ID", customerId);
        // The second argument goes under the shopId key; checkCustomerDistance passes the user's
        // shopId.
        para.putString("shopId", staffCode);
        RequestContext pContext = new RequestContext();
        pContext.requestBody = para;
        pContext.action = 58;
        pContext.extraValue = this;
        SaleActionHandler.getInstance().handleAction(pContext);          
 }
 
    private void showAlbumChooser(ArrayList<AlbumInfo> items){
    	// The dialog is built once; later calls reuse it and only swap in the new album list.
    	if(albumDialog == null){
    		albumAdapter = new TypeAlbumPopup(this, ALBUM_TYPE_REQUEST, this, items);
    	    albumDialog = new AbstractAlertDialog(this, null, com.jalrolix.function.util.DateUtils.getString(R.string.TEXT_HEADER_CHOOSE_TYPE_ALBUM), -3, -3);
    	    albumDialog.setCanceledOnTouchOutside(false);
    	    albumDialog.setMainView(albumAdapter.contentView);
    	}
    	if(albumAdapter != null){
    		albumAdapter.setItems(items);
    	}
    	// show is skipped while the dialog is already showing, so repeated replies don't stack
    	// dialogs.
    	if(!albumDialog.isShowing()){
    		albumDialog.show();
    	}
    }
    
    private void showNoteDialog(CustomerDto customer) {
        // Built on first use; it closes on outside touch and shows only a close button.
        if (noteDialog == null) {
	    	noteController = new TakeNotePopup(this);
	    	noteController.setListener(this);
	    	noteController.setActionId(defaultNoteRequest);
	    	noteDialog = new AbstractAlertDialog(this, null, com.jalrolix.function.util.DateUtils.getString(R.string.TEXT_HEADER_TAKE_NOTE), -1, -2);
	    	noteDialog.setCanceledOnTouchOutside(true);
	    	noteDialog.setSaveBtnVisible(false);
	    	noteDialog.setMainView(noteController.getContentView());
	    	noteDialog.setCloseButtonVisible(true);
	    	noteDialog.setCloseTextVisible(false);
        }
        // The note is cleared each time the dialog opens, not when it closes.
        if (!noteDialog.isShowing()) {
            noteController.clearNote();
            noteDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume with threshold 300L; agree (6969) opens storage settings, and
        // deny (9696) falls through to the base handler.
        if (ViewUtils.isLowStorage(300L)) {
            ViewUtils.showConfirmDialog(
                 this, this,
                 StringUtils.getString(GlobalInfo.getInstance().getAppContext(),
                	 R.string.TEXT_WARNING_LOW_MEMORY),
                 StringUtils.getString(GlobalInfo.getInstance().getAppContext(), R.string.TEXT_AGREE), 6969,
                 StringUtils.getString(GlobalInfo.getInstance().getAppContext(), R.string.TEXT_DENY), 9696, null);
        }
    }

    @Override
    public void onReceiveBroadcast(int requestCode, Bundle data) {
    	super.onReceiveBroadcast(requestCode, data);
        // Broadcast code 9 finishes the current visit and asks for the staff session again, which
        // reruns the action 63 handling.
        if (requestCode==9){
        	finishCurrentVisit();
        	loadStaffCustomerInfo();
        }
    }
}
