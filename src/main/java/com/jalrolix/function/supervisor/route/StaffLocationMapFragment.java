/*
 * Shows the positions of a list of staff on a map, with a spinner for picking one staff member and
 * a pop-up info view for each marker. On creation it centers the map on the profile location (or
 * on a fixed fallback point), reads an optional StaffDto from the arguments, builds the spinner
 * row and sends request action 52. When the RouteList arrives, onDataEvent fills the spinner and
 * draws one marker per staff entry with a positive position. If a StaffDto was passed, it also
 * opens the info view of the entry with the matching staff id. Marker taps, spinner picks and
 * createView calls all reach showStopInfo with an index into routeData.staffList, so that list's
 * order ties markers, spinner rows and info views together. Broadcast 9 reloads the data and
 * broadcast 12 moves the current-location marker.
 */
package com.jalrolix.function.supervisor.route;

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
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.util.DisplayHelper;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.MySpinner;
import com.jalrolix.function.control.SpinnerItem;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.function.dto.view.RouteList;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class StaffLocationMapFragment extends MapFragment2 implements
        OnItemSelectedListener, ItemClickListener, ViewFactory {

    public static final String TAG = StaffLocationMapFragment.class.getName();
    private static final int DEFAULT_INDEX = 0;
    /**
     * Staff passed in under the "STAFF_DTO" argument key. It may be null; then requests use the
     * logged-in user's staff and group ids and no entry is preselected.
     */
    StaffDto staffDto;
    /**
     * Last RouteList received for action 52. Its staffList index is the key shared by markers,
     * spinner rows and info views.
     */
    RouteList routeData;
    private StaffPositionSpinnerAdapter staffAdapter;
    private MySpinner staffSpinner;

    /**
     * Map origin. It comes from the profile location and, when that is not positive, from the
     * first staff entry with a positive position in drawRouteOverlays.
     */
    private double originLat;
    private double originLng;
    /**
     * Last known device position. It is added to the zoom points and updated by broadcast 12.
     */
    private double lastLat;
    private double lastLng;
    private Vector<SpinnerItem> routeItems;
    /**
     * Set by broadcast 9 so that a reload does not recenter the map on a newly found origin.
     */
    private boolean skipCenter = false;
    /**
     * Spinner position of the chosen staff. It is -1 until the first onItemSelected call after new
     * data, and that call only records the position without opening an info view.
     */
    private int selectedIndex = -1;
    private LinearLayout spinnerContainer;
    /**
     * Most recent marker object returned by addMarker.
     */
    private Object lastMarker;
    ArrayList<String> staffNameList = new ArrayList<String>();
    /**
     * Markers keyed by staffList index. It is filled only when the map type is 1, where
     * onItemSelected casts the marker to Marker and shows its info window.
     */
    HashMap<Integer, Marker> markersByIndex = new HashMap<Integer, Marker>();

    public static StaffLocationMapFragment newInstance(Bundle args) {
        StaffLocationMapFragment activity = new StaffLocationMapFragment();
        activity.setArguments(args);
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stores the host as GlobalBaseActivity before the base attach runs. A host of any other
        // type throws ClassCastException here.
        this.activity = (GlobalBaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(R.string.TITLE_LOCATION_STAFF);

        // The profile location sets both the origin and the last known position.
        originLat = lastLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        originLng = lastLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

        // Only a strictly positive latitude and longitude count as a known position; otherwise the
        // map starts at a fixed fallback point.
        if (originLat > 0 && originLng > 0) {
            super.setGeocodeTask(new GeoPoint(originLat, originLng));
        } else {
            super.setGeocodeTask(new GeoPoint(10.729793, 106.724388));
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            staffDto = (StaffDto) bundle
                    .getSerializable("STAFF_DTO");
        }

        // The spinner row must exist before loadRouteData, because the data event adds the spinner
        // to spinnerContainer.
        setupSpinner();
        loadRouteData();

        return v;
    }

    private void setupSpinner() {
        // The spinner is created here, but it is only placed in the container once data with at
        // least one staff entry arrives.
        staffSpinner = new MySpinner(getActivity(), null);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.RIGHT;
        staffSpinner.setLayoutParams(params);
        staffSpinner.setMinimumWidth(180);
        staffSpinner.setGravity(Gravity.RIGHT);

        spinnerContainer = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);
        spinnerContainer.setLayoutParams(params1);

        if (AppConfig.isMockEnabled()) {
            spinnerContainer.setPadding(0, 10, 10, 0);
        } else {
            spinnerContainer.setPadding(0, 10, 10, 0);
        }
        rootLayout.addView(spinnerContainer);

        // Clears markers already on the map before the first data arrives.
        mapDelegate.clear();
    }

    /**
     * Builds the request for action 52 from the user's shop id and the current date-time. A passed
     * StaffDto with a non-empty group code supplies the owner and group ids; otherwise the
     * logged-in user's staff and group ids are used.
     */
    private void loadRouteData() {
        Bundle data = new Bundle();
        data.putString("shopId",
                GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        data.putString("day", DateUtils.getCurrentDateTime());

        if (staffDto != null && !StringUtils.isNullOrEmpty(staffDto.getGroupCode())) {
            data.putInt("staffOwnerId",
                    (int) staffDto.getStaffOwnerId());
            data.putString("GROUP_ID",
                    String.valueOf(staffDto.getGroupId()));
        } else {
            data.putInt("staffOwnerId",
                    GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
            data.putString("GROUP_ID",
                    GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
        }

        // The reply comes back asynchronously through onDataEvent with action 52.
        executeRequest(data, 52,
                ActionRouter.getInstance());
    }

    @Override
    public void onDataEvent(AppMessage message) {
        switch (message.getContext().action) {
            case 52:
                // A null RouteList only recenters the map on the current location. The progress
                // dialog is closed in both cases.
                routeData = (RouteList) message.getData();
                if (routeData != null) {
                    if (routeData.staffList.size() > 0) {
                        if (routeItems == null) {
                            routeItems = new Vector<SpinnerItem>();
                        } else {
                            routeItems.clear();
                        }

                        // A new adapter is built for each response, so the spinner shows the
                        // latest staffList.
                        staffAdapter = new StaffPositionSpinnerAdapter(getActivity(), routeData.staffList);

                        staffSpinner.setItemSelectedListener(this);
                        staffSpinner.setAdapter(staffAdapter);
                        staffAdapter.setTitle(StringUtils.getString(activity,
                                R.string.TEXT_LIST_STAFF));
                        // After this reset, the next onItemSelected only records the position;
                        // info views open from the following selection on.
                        selectedIndex = -1;
                        staffAdapter.notifyDataSetChanged();

                        // Removing first stops the spinner from being added to the container twice
                        // on a reload.
                        spinnerContainer.removeAllViews();
                        spinnerContainer.addView(staffSpinner);
                        spinnerContainer.setVisibility(View.VISIBLE);
                    } else {
                        // With an empty staffList the spinner row is hidden, but overlays are
                        // still redrawn so that old markers are cleared.
                        spinnerContainer.setVisibility(View.GONE);
                    }
                    drawRouteOverlays();

                    //Chon NVBH
                    if (staffDto != null) {
                        // Matches by staffId; only the first match opens its info view.
                        for (int i = 0, size = routeData.staffList.size(); i < size; i++) {
                            if (routeData.staffList.get(i).staff.staffId == staffDto
                                    .staff.staffId) {
                                showStopInfo(i);
                                break;
                            }
                        }
                    }
                } else {
                    centerOnCurrentLocation();
                }
                activity.closeProgressDialog();
                break;
            default:
                super.onDataEvent(message);
                break;
        }
    }

    /**
     * Clears overlays and adds a marker for each staff entry whose latitude and longitude are both
     * positive. It collects those points plus the current location for zoomToPoints. Skipped
     * entries keep their index, so marker indices still match staffList positions. For example,
     * with staffList [A at 0,0; B at 1.2,3.4] only B gets a marker, tagged with index 1.
     */
    private void drawRouteOverlays() {
        if (routeData != null) {
            resetMap();
            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

            for (int i = 0, size = routeData.staffList.size(); i < size; i++) {
                StaffDto s = routeData.staffList.get(i);
                if (s.lat > 0 && s.lng > 0) {
                    // An unknown origin is replaced by the first located staff position. From then
                    // on the origin is set, so later entries do not move it.
                    if (originLat <= 0 || originLng <= 0) {
                        originLat = s.lat;
                        originLng = s.lng;
                        if (!skipCenter) {
                            super.setGeocodeTask(new GeoPoint(originLat,
                                    originLng));
                        }
                    }
                    addStaffMarker(s.lat, s.lng, i, s.staff.staffName,
                            R.drawable.ic_maker);
                    points.add(new GeoPoint(s.lat, s.lng));
                }
            }

            // The current location is drawn and added to the zoom bounds only when both
            // coordinates are positive.
            if (lastLat > 0 && lastLng > 0) {
                moveToCurrentLocation();
                points.add(new GeoPoint(lastLat, lastLng));
            }

            // Centers on the selected staff first; zoomToPoints then runs last.
            if (selectedIndex != -1) {
                centerOnStop(selectedIndex);
            }
            zoomToPoints(points);
        }
    }

    /**
     * Does nothing when the fragment is detached. The index goes into the overlay as data with
     * event type 0, and it comes back to onItemClick or createView to open that staff member's
     * info view.
     */
    private void addStaffMarker(double lat, double lng, int index, String name,
                                int iconResId) {
        Activity parent = getActivity();
        if (parent != null) {
            lastMarker = super.addMarker(lat, lng, iconResId, "", "", 0, 0);
            // Only map type 1 keeps markers in markersByIndex, because onItemSelected casts them
            // to Marker to show the info window.
            if (GlobalInfo.getInstance().getMapType() == 1) {
                markersByIndex.put(index, (Marker) lastMarker);
            }
            super.addOverlay(lastMarker, this, 0, Integer.valueOf(index));
        }
    }

    /**
     * Centers only when the stop has a positive position. Callers must pass a valid staffList
     * index, since this method does no bounds check.
     */
    private void centerOnStop(int index) {
        StaffDto stop = routeData.staffList.get(index);
        if (stop.lat > 0 && stop.lng > 0) {
            setGeocodeTask(new GeoPoint(stop.lat, stop.lng));
        }
    }

    private void resetMap() {
        refreshOverlays();
    }

    /**
     * Builds the info view for staffList[index], centers on it, attaches it over the marker, and
     * puts the staff name in the spinner title. An out-of-range index returns an empty info view
     * and adds nothing. An entry without a positive position shows a cannot-locate message and
     * clears the map, but still updates the spinner title.
     */
    private View showStopInfo(int index) {
        StaffPositionPopupView infoView = new StaffPositionPopupView(activity);
        MarkerOptions2 options;
        if (index >= 0 && index < routeData.staffList.size()) {
            StaffDto stop = routeData.staffList.get(index);
            if (stop.lat > 0 && stop.lng > 0) {
                options = new MarkerOptions2();
                options.setPosition(new GeoPoint(stop.lat, stop
                        .lng));
                // Anchor and pixel offsets place the view relative to the marker icon.
                options.setAnchor(0);
                options.setOffsetY(-25);
                options.setOffsetX(-8);

                infoView.setListener(this);
                String address = stop.address;
                // The update time is appended only to a non-empty address that is not a
                // placeholder; any other address is shown as it is.
                if (!StringUtils.isNullOrEmpty(address)
                        && !DisplayHelper.getInstance().isPlaceholder(address)) {
                    address += " - "
                            + DisplayHelper.getInstance().format(stop.updateTime);
                }
                infoView.setStaffInfo(false, true, stop.staff.staffCode + " - " + stop.staff.staffName,
                        stop.staff.phone, stop.visitInfo, stop.orderInfo, stop.battery,
                        address, index);
                centerOnStop(index);
                addMarkerView(infoView, options);
            } else {
                activity.showMessage((CharSequence) StringUtils.getString(getActivity(),
                        R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                this.clearMap();
            }

            staffAdapter.setTitle(stop.staff.staffName);
            staffAdapter.notifyDataSetChanged();
        }
        return infoView;
    }

    @Override
    public void onErrorEvent(AppMessage message) {
        super.onErrorEvent(message);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Only callbacks with a null view are handled; calls that carry a row view are ignored.
        if (view == null) {
            // The first selection after new data (selectedIndex -1) and any out-of-range position
            // only record the position. Later valid positions open the info view and, on map type
            // 1, the marker's own info window.
            if (-1 != selectedIndex && routeData.staffList != null
                    && position >= 0 && position < routeData.staffList.size()) {
                selectedIndex = position;
                showStopInfo(selectedIndex);
                if (GlobalInfo.getInstance().getMapType() == 1
                        && markersByIndex.get(position) != null) {
                    markersByIndex.get(position).showInfoWindow();
                }
            } else {
                selectedIndex = position;
            }
        }
    }

    @Override
    public void onItemClick(int eventType, View control, Object data) {
        // Event 1001 clears the map. Event 0 opens the info view for the tapped marker index.
        // Event 1002 opens the detail screen of the staff at that position.
        switch (eventType) {
            case 1001:
                this.clearMap();
                break;
            case 0:
                int index = (Integer) data;
                showStopInfo(index);
                break;
            case 1002:
                int position = (Integer) data;
                StaffDto staff = routeData.staffList.get(position);
                // carry over the group of the staff being viewed
                if (staffDto != null) {
                    // Changes the entry inside routeData.staffList itself, so the group values
                    // stay on it.
                    staff.setGroupCode(staffDto.getGroupCode());
                    staff.setGroupId(staffDto.getGroupId());
                }

                openStaffDetail(routeData.staffList.get(position));
                break;
            default:
                super.onItemClick(eventType, control, data);
                break;
        }
    }

    private void openStaffDetail(StaffDto data) {
        Bundle b = new Bundle();
        b.putSerializable("STAFF_DTO", data);
        // Sends the chosen staff under "STAFF_DTO" to action 49.
        executeAfterRequest(b, 49, ActionRouter.getInstance());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void receiveBroadcast(int actionType, Bundle extras) {
        switch (actionType) {
            case 9:
                // Reloads only while visible. skipCenter stays true after this, so a newly found
                // origin no longer recenters the map.
                if (this.isVisible()) {
                    skipCenter = true;
                    loadRouteData();
                }
                break;
            case 12: {
                double myLat = GlobalInfo.getInstance().getProfile().getLocation()
                        .getLatitude();
                double myLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
                // Skips the update only when both coordinates are negative; a zero value or a
                // single negative coordinate is still applied.
                if (myLat < 0 && myLng < 0) {
                    break;
                }

                lastLat = myLat;
                lastLng = myLng;
                moveToCurrentLocation();
                break;
            }
            default:
                super.receiveBroadcast(actionType, extras);
                break;
        }
    }

    @Override
    public View createView(int viewType, View control, Object data) {
        View view = null;
        switch (viewType) {
            case 0:
                int index = (Integer) data;
                view = showStopInfo(index);
                break;
            default:
                break;
        }
        return view;
    }

}
