/*
 * Shows where the staff of one group are on a map, with a spinner for picking a staff member.
 * onCreateView takes the user's own location as the starting center, reads the caller's STAFF_DTO
 * from the arguments, adds the spinner container and asks ActionRouter for action 239 with shop,
 * date and group id. When onDataEvent receives 239 it fills the spinner, plotStaffPositions draws
 * a marker for each located staff member, and the popup for the caller's staff is opened.
 * getViewAt builds a popup for one list index, moves the camera there and adds it to the map; the
 * map asks for the same popups through createView. Broadcast 9 reloads without re-centering,
 * broadcast 12 updates the user's position, and popup events 0, 1001 and 1002 reach onItemClick.
 */
package com.jalrolix.function.map2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.Marker;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.util.DisplayHelper;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.SpinnerItem;
import com.jalrolix.function.control.MySpinner;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.RouteList;
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.function.supervisor.route.StaffPositionPopupView;
import com.jalrolix.function.supervisor.route.StaffPositionSpinnerAdapter;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Map of the positions of the staff in a group
 */
public class SalesRouteMapFragment extends MapFragment2 implements OnItemSelectedListener,
                            ItemClickListener, ViewFactory {

    public static final String TAG = SalesRouteMapFragment.class.getName();
    /**
     * The user's own position, first read in onCreateView and updated by broadcast 12.
     */
    private double myLng;
    private double myLat;
    /**
     * Set after a timed refresh so the map is not re-centered
     */
    private boolean refreshPending = false;
    private LinearLayout spinnerContainer;
    private MySpinner spinner;
    /**
     * View type passed to addOverlay for every marker and matched in createView to build its
     * popup.
     */
    private static final int MAP_ROW_TYPE = 0;
    /**
     * Selected spinner position
     */
    private int selectedIndex = -1;
    public static SalesRouteMapFragment newInstance(Bundle bundle) {
        SalesRouteMapFragment fragment = new SalesRouteMapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must be a GlobalBaseActivity or this cast throws ClassCastException;
        // the field is set before the base class attaches.
        this.activity = (GlobalBaseActivity) activity;
        super.onAttach(activity);
    }

    /**
     * Coordinate of center position on map view
     */
    private double centerLat;
    /**
     * Both start at the user's location; plotStaffPositions replaces them with the first located
     * staff member only while they are not positive.
     */
    private double centerLng;

    /**
     * Last added marker
     */
    private Object lastMarker;

    /**
     * Staff positions of the route
     */
    RouteList routeData;

    /**
     * Markers by staff index
     */
    HashMap<Integer, Marker> markers = new HashMap<Integer, Marker>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.TITLE_LOCATION_STAFF);

        GlobalInfo info = GlobalInfo.getInstance();
        myLat = info.getProfile().getLocation().getLatitude();
        myLng = info.getProfile().getLocation().getLongitude();
        centerLat = myLat;
        centerLng = myLng;
        // A coordinate pair counts as valid only when both values are positive, so a 0,0 location
        // leaves the map where it is.
        if (myLat > 0 && myLng > 0) {
            super.setGeocodeTask(new GeoPoint(myLat, myLng));
        }

        // Staff passed by the caller
        Bundle bundle = getArguments();
        // requestRouteList reads staffDto.getGroupId(), so the arguments are expected to carry
        // STAFF_DTO.
        if (bundle != null) {
            staffDto = (StaffDto) bundle.getSerializable("STAFF_DTO");
        }
        mapDelegate.clear();
        setupSpinner();

        requestRouteList();

        return view;
    }

    /**
     * Request danh sach cac supervisor staff
     */
    private void requestRouteList() {
        // Action 239 must match the case in onDataEvent, which turns the reply into the spinner
        // and the markers.
        Bundle bundle = new Bundle();
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        bundle.putString("day", DateUtils.getCurrentDateTime());
        bundle.putString("GROUP_ID", String.valueOf(staffDto.getGroupId()));
        executeRequest(bundle, 239, ActionRouter.getInstance());
    }
    /**
     * Init spinner
     */
    private void setupSpinner() {

        // The spinner is created here but is put into the container only after a load returns at
        // least one staff member.
        spinner = new MySpinner(getActivity(), null);
        spinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        spinner.setMinimumWidth(180);
        // The container fills the root layout, and its top-right gravity places the spinner in
        // that corner over the map.
        spinnerContainer = new LinearLayout(rootLayout.getContext());
        spinnerContainer.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);
        spinnerContainer.setGravity(Gravity.TOP | Gravity.RIGHT);
        rootLayout.addView(spinnerContainer);

        mapDelegate.clear();
    }

    /**
     * clear old data to recheck new data
     */
    private void resetMap() {
        clearMap();
    }

    private void addStaffMarker(double lat, double lng, int markerId, String content, int resId) {
        // Nothing is added once the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        lastMarker = super.addMarker(lat, lng, resId, "", "", 0, 0);
        if (GlobalInfo.getInstance().getMapType() == 1) {
            // Markers are kept by list index only for map type 1, where the object returned is
            // cast to a Google Marker; onItemSelected uses this map to open info windows.
            markers.put(markerId, (Marker) lastMarker);
        }

        // The overlay links this marker to createView with MAP_ROW_TYPE and the list index, so
        // tapping it builds that staff member's popup.
        super.addOverlay(lastMarker, this, MAP_ROW_TYPE, markerId);

    }

    @Override
    protected void receiveBroadcast(int actionId, Bundle bundle) {
        switch (actionId) {

            case 9: {
                if (!isVisible()) {
                    return;
                }
                // Marks this as a timed reload; once set, plotStaffPositions no longer centers on
                // the first located staff member.
                refreshPending = true;

                requestRouteList();

                break;
            }
            case 12: {
                // Update location
                GlobalInfo info = GlobalInfo.getInstance();
                double lat = info.getProfile().getLocation().getLatitude();
                double lng = info.getProfile().getLocation().getLongitude();
                // The new location is skipped only when both values are negative, e.g. latitude -1
                // with longitude 5 is still taken.
                if (lat < 0 && lng < 0) {
                    break;
                }
                myLat = lat;
                myLng = lng;
                moveToCurrentLocation();
                break;
            }

            default:
                super.receiveBroadcast(actionId, bundle);
        }
    }

    /**
     * Plot marker
     */
    private void plotStaffPositions() {

        // resetMap clears the old markers first, so each load redraws the whole set.
        if (routeData == null) {
            return;
        }
        resetMap();
        ArrayList<GeoPoint> geolist = new ArrayList<GeoPoint>();
        int size = routeData.staffList.size();
        for (int i = 0; i < size; i++) {
            // Staff without positive coordinates get no marker, e.g. a position of 0, 105 is
            // skipped.
            if (routeData.staffList.get(i).lat > 0 && routeData.staffList.get(i).lng > 0) {
                if (this.centerLat <= 0 || this.centerLng <= 0) {
                    this.centerLat = routeData.staffList.get(i).lat;
                    this.centerLng = routeData.staffList.get(i).lng;
                    if (!this.refreshPending) {
                        GeoPoint geoPoint = new GeoPoint(centerLat, centerLng);
                        super.setGeocodeTask(geoPoint);
                    }

                }
                // The marker id is the list index, not a count of drawn markers, so ids can skip
                // numbers; index 0 gets the blue icon and every other index gets the staff icon.
                if (i == 0) {
                    addStaffMarker(routeData.staffList.get(i).lat,
                            routeData.staffList.get(i).lng, i, routeData.staffList.get(i).staff.staffName, R.drawable.icon_map_position_blue);
                } else {
                    addStaffMarker(routeData.staffList.get(i).lat,
                            routeData.staffList.get(i).lng, i, routeData.staffList.get(i).staff.staffName, R.drawable.staff_position);
                }
                geolist.add(new GeoPoint(routeData.staffList.get(i).lat,
                        routeData.staffList.get(i).lng));
            }
        }
        // The user's own location is added to the points used for zooming only when it is valid.
        if (myLat > 0 && myLng > 0) {
            moveToCurrentLocation();
            geolist.add(new GeoPoint(myLat, myLng));
        }

        if (selectedIndex != -1) {
            moveCameraTo(selectedIndex);
        }

        // The zoom covers every drawn staff point plus the user's location when it is valid.
        zoomToPoints(geolist);
    }

    private void moveCameraTo(int index) {
        StaffDto staff = routeData.staffList.get(index);
        // Staff members without a valid position leave the camera where it is.
        if (staff.lat <= 0 || staff.lng <= 0) {
            return;
        }
        GeoPoint point = new GeoPoint(staff.lat, staff.lng);
        setGeocodeTask(point);
    }

    /**
     * Receive data return and binding
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onDataEvent(final AppMessage msg) {
        switch (msg.getContext().action) {

            case 239:
                routeData = (RouteList) msg.getData();

                if (routeData != null) {
                    // A non-empty list gets a new spinner adapter; an empty list hides the spinner
                    // but the map is still redrawn below.
                    if (routeData.staffList.size() > 0) {

                        if (routeItems == null) {
                            routeItems = new Vector<SpinnerItem>();
                        } else {
                            routeItems.clear();
                        }
                        routeAdapter = new StaffPositionSpinnerAdapter(getActivity(), routeData.staffList);

                        spinner.setItemSelectedListener(this);
                        spinner.setAdapter(routeAdapter);
                        routeAdapter.setTitle(StringUtils.getString(activity, R.string.TEXT_LIST_STAFF));
                        // The selection resets to none, so the first selection callback after a
                        // new adapter only records the position.
                        selectedIndex = -1;
                        routeAdapter.notifyDataSetChanged();
                        spinnerContainer.removeAllViews();
                        spinnerContainer.addView(spinner);
                        spinnerContainer.setVisibility(View.VISIBLE);
                    } else {
                        spinnerContainer.setVisibility(View.GONE);
                    }
                    plotStaffPositions();
                    if (staffDto != null) {
                        int size = routeData.staffList.size();
                        for (int i = 0; i < size; i++) {
                            // Opens the popup for the first staff member whose staffId matches the
                            // one passed in by the caller.
                            if (routeData.staffList.get(i).staff.staffId == staffDto.staff.staffId) {
                                getViewAt(i);
                                break;
                            }
                        }
                    }
                } else {
                    // With no data the map just centers on the user.
                    centerOnCurrentLocation();
                }

                break;
            default:
                super.onDataEvent(msg);
                break;
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        {
            // Only callbacks with a null view are handled. While selectedIndex is -1 the position
            // is only recorded; after that, a valid position opens that popup and, for map type 1,
            // the marker's info window. For example, right after a load, position 0 is just stored
            // and a later pick of 3 opens popup 3.
            if (view == null) {
                if (-1 != selectedIndex && routeData.staffList != null && position >= 0
                    && position < routeData.staffList.size()) {
                    selectedIndex = position;
                    getViewAt(selectedIndex);
                    if (GlobalInfo.getInstance().getMapType() == 1) {
                        if (markers.get(position) != null) {
                            markers.get(position).showInfoWindow();
                        }
                    }
                } else {
                    selectedIndex = position;
                }
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Create the staff info popup for the staff at index
     *
     * @param index
     * @return View
     */
    private View createRouteInfoView(int index) {
        // Create staff info view
        StaffPositionPopupView view = new StaffPositionPopupView(activity);
        // An index outside the list returns an empty popup and adds nothing to the map.
        if (index >= 0 && index < routeData.staffList.size()) {
            StaffDto staff = routeData.staffList.get(index);
            if (staff.lat > 0 && staff.lng > 0) {
                MarkerOptions2 options = new MarkerOptions2();
                options.setPosition(new GeoPoint(staff.lat, staff.lng));
                options.setAnchor(0);

                options.setOffsetY(-25);
                options.setOffsetX(-8);
                view.setListener(this);
                String title = staff.address;
                // The update time is added only when the address is non-empty and DisplayHelper
                // does not see it as a placeholder.
                if (!StringUtils.isNullOrEmpty(title) && !DisplayHelper.getInstance().isPlaceholder(title)) {
                    title = title + " - "
                            + DisplayHelper.getInstance().format(staff.updateTime);
                }
                view.setStaffInfo(false, true,
                        staff.staff.staffCode
                                + " - " + staff.staff.staffName,
                        staff.staff.phone, staff.visitInfo,
                        staff.orderInfo, staff.battery,
                        title, index);
                // Move camera to
                moveCameraTo(index);
                // Add to map
                addMarkerView(view, options);

            } else {
                activity.showMessage((CharSequence)
                        StringUtils.getString(getActivity(), R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                // An unlocated staff member gets an alert and an empty map instead of a popup.
                clearMap();
            }

            // Binding to spinner
            routeAdapter.setTitle(staff.staff.staffName);
            routeAdapter.notifyDataSetChanged();
        }

        return view;
    }
    @Override
    public View createView(int viewType, View existingContentView, Object repositoryObject) {
        View view = null;
        switch (viewType) {

            case MAP_ROW_TYPE: {
                // The repository object is the list index that addStaffMarker registered with the
                // overlay.
                Integer index = (Integer) repositoryObject;
                view = getViewAt(index);
                break;
            }


        }
        return view;
    }

    /**
     * Tao view at index tren map
     *
     * @param index
     * @return the created view
     */
    public View getViewAt(int index) {
        // Index 0, the staff member drawn with the blue icon, gets the SuperPositionView popup;
        // every other index gets the staff popup.
        if (index == 0) {
            return createTotalRowView(index);
        } else {
            return createRouteInfoView(index);
        }
    }

    private View createTotalRowView(int index) {
        // Create staff info view
        SuperPositionView view = new SuperPositionView(activity);
        // Same steps as createRouteInfoView but with a SuperPositionView and its bind method,
        // including the alert and cleared map when no position is known.
        if (index >= 0 && index < routeData.staffList.size()) {
            StaffDto staff = routeData.staffList.get(index);
            if (staff.lat > 0 && staff.lng > 0) {
                MarkerOptions2 options = new MarkerOptions2();
                options.setPosition(new GeoPoint(staff.lat, staff.lng));
                options.setAnchor(0);

                options.setOffsetY(-25);
                options.setOffsetX(-8);
                view.setListener(this);
                String title = staff.address;
                if (!StringUtils.isNullOrEmpty(title) && !DisplayHelper.getInstance().isPlaceholder(title)) {
                    title = title + " - "
                            + DisplayHelper.getInstance().format(staff.updateTime);
                }
                view.bind(false, true,
                        staff.staff.staffCode
                                + " - " + staff.staff.staffName,
                        staff.staff.phone, staff.visitInfo,
                        staff.orderInfo, staff.battery,
                        title, index);
                // Move camera to
                moveCameraTo(index);
                // Add to map
                addMarkerView(view, options);

            } else {
                activity.showMessage((CharSequence)
                        StringUtils.getString(getActivity(), R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                clearMap();
            }

            // Binding to spinner
            routeAdapter.setTitle(staff.staff.staffName);
            routeAdapter.notifyDataSetChanged();
        }

        return view;
    }
    @Override
    public void onItemClick(int eventType, View control, Object data) {

        switch (eventType) {
            case 0: {

                // The popup sends the list index it was built with, and it is used to open that
                // popup again.
                int index = (Integer) data;

                getViewAt(index);
                break;
            }
            case 1001:
                clearMap();
                break;
            case 1002:
                // Copies the caller's owner id and group id onto the chosen list entry itself
                // before requesting its details.
                int index = (Integer) data;
                StaffDto staff = routeData.staffList.get(index);
                if (staffDto != null) {
                    staff.setStaffOwnerId(staffDto.getStaffOwnerId());
                    staff.setGroupId(staffDto.getGroupId());
                }
                requestStaffDetail(routeData.staffList.get(index));
                break;
            default:
                super.onItemClick(eventType, control, data);
                break;
        }
    }

    private void requestStaffDetail(StaffDto staff) {
        Bundle data = new Bundle();
        data.putSerializable("STAFF_DTO", staff);
        // Sends the chosen staff member under STAFF_DTO with action code 49.
        executeAfterRequest(data, 49, ActionRouter.getInstance());

    }

    /**
     * Created on each non-empty load; the popup builders set its title, so they rely on a load
     * with at least one staff member having come first.
     */
    private StaffPositionSpinnerAdapter routeAdapter;
    private StaffDto staffDto;
    private Vector<SpinnerItem> routeItems;
}
