/*
 * Shows two lists of positions on a map: entries loaded by request 221 fill the first spinner and
 * entries loaded by request 222 fill the second, and each list starts with a made-up entry at
 * index 0 that stands for all entries. onCreateView builds the header and asks for the first list.
 * Picking an item in the first spinner asks for the second list. Picking an item in the second
 * spinner calls refreshMap, which clears the map and redraws it in the mode that the two
 * checkboxes set. The selected indices, viewMode and customerSelected are shared by the spinner,
 * checkbox and marker-click callbacks. Marker clicks come back through onItemClick or createView
 * with code 0 for staff and 1 for customer, and these build the popups.
 */
package com.jalrolix.function.map2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.util.DisplayHelper;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.function.dto.view.RouteList;
import com.jalrolix.function.supervisor.route.StaffPositionPopupView;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map of sales supervisor and sales staff positions
 */
public class SupervisorMapFragment extends MapFragment2 implements AdapterView.OnItemSelectedListener, ItemClickListener, ViewFactory {
    public static final String TAG = SupervisorMapFragment.class.getName();

    /**
     * These values match the overlay type codes that addStaffMarker (0) and addCustomerMarker (1)
     * pass to addOverlay, and the cases that onItemClick and createView switch on.
     */
    private static final int MARKER_STAFF = 0;
    private static final int MARKER_CUSTOMER = 1;

    /**
     * setupViews finds these four views inside the header, so they stay null until it has run.
     */
    private Spinner supervisorSpinner;
    private Spinner salesStaffSpinner;
    private CheckBox supervisorCheckBox;
    private CheckBox salesStaffCheckBox;

    /**
     * Both adapters are rebuilt on every 221 or 222 reply, not updated in place.
     */
    private StaffPositionListAdapter customerAdapter;
    private StaffPositionAdapter staffAdapter;

    /**
     * Index 0 of each list is the made-up "all" entry that onDataEvent inserts, so real entries
     * start at index 1.
     */
    private List<CustomerDto> customers;
    private ArrayList<StaffDto> staffs;

    /**
     * Read once from the profile. Here and in every draw method, a position counts as known only
     * when both values are strictly positive.
     */
    private double myLatitude;
    private double myLongitude;

    /**
     * Holds the latest 222 reply. Only staffList is read, and only while the reply is handled.
     */
    private RouteList staffResponse;

    /**
     * tao doi tuong instance cua class
     * 
     * @param bundle
     * @return SupervisorMapFragment
     */
    public static SupervisorMapFragment newInstance(Bundle bundle) {
        // The bundle is stored as fragment arguments, so it is still there when the system
        // re-creates the fragment.
        SupervisorMapFragment f = new SupervisorMapFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must be built first, because setupViews adds the header to rootLayout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.TITLE_LOCATION_STAFF);

        myLatitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        myLongitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

        // The map is centered on the user's own position only when it is known (both values
        // positive).
        if (myLatitude > 0 && myLongitude > 0) {
            super.setGeocodeTask(new GeoPoint(myLatitude, myLongitude));
        }

        // The lists must exist before loadCustomers runs, because the 221 handler appends to
        // customers.
        customers = new ArrayList<CustomerDto>();
        staffs = new ArrayList<StaffDto>();
    
            setupViews();

        loadCustomers();
        // setChecked does not fire the checkboxes' OnClickListener, so viewMode is set here by
        // hand to MODE_ALL, which is what updateViewMode gives when both boxes are checked.
        supervisorCheckBox.setChecked(true);
        salesStaffCheckBox.setChecked(true);
        viewMode = MODE_ALL;

        return v;
    }

    /**
     * Requests the first list (action 221) with the logged-in user's staffId as staffOwnerId. The
     * reply arrives in onDataEvent, case 221.
     */
    public void loadCustomers() {
        Bundle bundle = new Bundle();
        bundle.putInt("staffOwnerId", (int) GlobalInfo.getInstance().getProfile().getUserInfo().staffId);

        executeRequest(bundle, 221, SupervisorActionHandler.getInstance());
    }

    @Override
    public void onDataEvent(AppMessage message) {
        // The action code is the one the matching executeRequest call passed in.
        switch (message.getContext().action) {
        case 221: {
            List<CustomerDto> dto = (List<CustomerDto>) message.getData();

            // A null or empty reply leaves the first spinner without an adapter. customers is not
            // cleared here; the shop-change broadcast clears it before it reloads.
            if (dto != null && dto.size() > 0) {
                // The made-up first entry takes index 0, which the draw methods and loadStaffs
                // read as "all entries".
                CustomerDto customer = new CustomerDto();
                customer.setCustomerName(StringUtils.getString(activity, R.string.TEXT_GIAM_SAT_BAN_HANG_LONG));
                customer.setStatus(1);
                customers.add(customer);
                customers.addAll(dto);

                // Android calls onItemSelected for the spinner's starting position once the
                // adapter and listener are set. That is how position 0 first reaches
                // onItemSelected and starts loadStaffs.
                customerAdapter = new StaffPositionListAdapter(getActivity(), customers);
                supervisorSpinner.setAdapter(customerAdapter);
                supervisorSpinner.setOnItemSelectedListener(this);
                customerAdapter.notifyDataSetChanged();
            }
            break;
        }
        case 222: {
            // The second list is rebuilt from scratch on each reply, unlike customers.
            staffs.clear();
            staffResponse = (RouteList) message.getData();

            if (staffResponse != null && staffResponse.staffList.size() > 0) {
                // The made-up "all" entry is always inserted, so the staff spinner has index 0
                // even when the reply is empty.
                StaffDto staff = new StaffDto();
                staff.staff.staffName = StringUtils.getString(activity, R.string.TEXT_NHAN_VIEN_BAN_HANG);
                staff.setStatus(1);
                staffs.add(staff);
                staffs.addAll(staffResponse.staffList);

                staffAdapter = new StaffPositionAdapter(getActivity(), staffs);
                salesStaffSpinner.setAdapter(staffAdapter);
                salesStaffSpinner.setOnItemSelectedListener(this);
                staffAdapter.notifyDataSetChanged();
            } else {
                // With no staff, the spinner holds only the made-up entry, so drawing in staff
                // mode adds only the user's own position.
                StaffDto staff = new StaffDto();
                staff.staff.staffName = StringUtils.getString(activity, R.string.TEXT_NHAN_VIEN_BAN_HANG);
                staff.setStatus(1);
                staffs.add(staff);

                staffAdapter = new StaffPositionAdapter(getActivity(), staffs);
                salesStaffSpinner.setAdapter(staffAdapter);
                salesStaffSpinner.setOnItemSelectedListener(this);
                staffAdapter.notifyDataSetChanged();
            }
            break;
        }
        // Action codes not handled here go to the base fragment.
        default:
            super.onDataEvent(message);
            break;
        }
    }

    /** The mode none. */
    private int MODE_NONE = -1;

    /** The MODE customers */
    private int MODE_CUSTOMERS = 0;

    /** The MODE staff. */
    private int MODE_STAFF = 1;

    /** The MODE all. */
    private int MODE_ALL = 2;

    /** The view mode. */
    private int viewMode;

    /** The selected customer index. */
    private int selectedCustomerIndex = -1;

    /** The selected staff index. */
    private int selectedStaffIndex = -1;

    /** The customer marker. */
    private Object customerMarker;

    /** The staff marker. */
    private Object staffMarker;

    /**
    * Reset map.
    */
    private void resetMap() {
        // Clears the map before every redraw so that markers do not pile up across refreshes.
        clearMap();
        refreshOverlays();
    }

    /**
     * Keyed by list index, not by entity id. They are filled only when getMapType() is 1, and
     * refreshMap uses them to open a marker's info window.
     */
    HashMap<Integer, Marker> customerMarkers = new HashMap<Integer, Marker>();
    HashMap<Integer, Marker> staffMarkers = new HashMap<Integer, Marker>();

    /**
     * Add new customer marker
     * */
    private void addCustomerMarker(double lat, double lng, int id, final String title, int resId) {
        // Skips drawing while the fragment is detached from its activity.
        if (getActivity() != null) {
            // The title and snippet are empty; the popup comes from buildCustomerInfo instead.
            customerMarker = addMarker(lat, lng, resId, "", "", 0, 0);
            if (GlobalInfo.getInstance().getMapType() == 1) {
                customerMarkers.put(id, (Marker) customerMarker);
            }
            // Type code 1 and the list index are passed with this fragment as the listener; they
            // match case 1 in onItemClick and createView.
            super.addOverlay(customerMarker, this, 1, id);
        }
    }

    /**
     * Add new staff marker
     * */
    private void addStaffMarker(double lat, double lng, int id, final String title, int resId) {
        if (getActivity() != null) {
            staffMarker = addMarker(lat, lng, resId, "", "", 0, 0);
            if (GlobalInfo.getInstance().getMapType() == 1) {
                staffMarkers.put(id, (Marker) staffMarker);
            }
            // Type code 0 pairs with the staff cases in onItemClick and createView.
            super.addOverlay(staffMarker, this, 0, id);
        }
    }

    /**
     * Draw markers.
     */
    public void drawAllMarkers() {
        // With index 0, every real entry from index 1 up gets a marker; otherwise only the
        // selected entry does. Example: customers = [header, A at (10.7, 106.6), B at (0, 0)] with
        // index 0 gives one marker for A with id 1, and B is skipped because its coordinates are
        // not positive.
        if (customers != null && staffs != null) {
            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            if (customers.size() > 0) {
                if (selectedCustomerIndex == 0) {
                    for (int i = 1, size = customers.size(); i < size; i++) {
                        CustomerDto c = customers.get(i);
                        if (c.getLat() > 0 && c.getLng() > 0) {
                            addCustomerMarker(c.getLat(), c.getLng(), i, c.getCustomerName(), R.drawable.icon_map_position_blue);
                            points.add(new GeoPoint(c.getLat(), c.getLng()));
                        }
                    }
                } else {
                    CustomerDto c = customers.get(selectedCustomerIndex);
                    if (c.getLat() > 0 && c.getLng() > 0) {
                        addCustomerMarker(c.getLat(), c.getLng(), selectedCustomerIndex, c.getCustomerName(), R.drawable.icon_map_position_blue);
                        points.add(new GeoPoint(c.getLat(), c.getLng()));
                    }
                }
            }

            if (staffs.size() > 0) {
                if (selectedStaffIndex == 0) {
                    for (int i = 1, size = staffs.size(); i < size; i++) {
                        StaffDto s = staffs.get(i);
                        if (s.lat > 0 && s.lng > 0) {
                            addStaffMarker(s.lat, s.lng, i, s.staff.staffName, R.drawable.staff_position);
                            points.add(new GeoPoint(s.lat, s.lng));
                        }
                    }
                } else {
                    StaffDto s = staffs.get(selectedStaffIndex);
                    if (s.lat > 0 && s.lng > 0) {
                        addStaffMarker(s.lat, s.lng, selectedStaffIndex, s.staff.staffName, R.drawable.staff_position);
                        points.add(new GeoPoint(s.lat, s.lng));
                    }
                }
            }

            // The user's own position is added to the points, so the zoom also covers it.
            if (myLatitude > 0 && myLongitude > 0) {
                moveToCurrentLocation();
                points.add(new GeoPoint(myLatitude, myLongitude));
            }

            // Centering happens before zoomToPoints, so the zoom gets the final say over the view.
            if (selectedCustomerIndex != 0) {
                centerOnCustomer(selectedCustomerIndex);
            }
            zoomToPoints(points);
        }
    }

    /**
     * Draw markers.
     */
    public void drawCustomerMarkers() {
        // Same selection rules as drawAllMarkers, but only the first list is drawn.
        if (customers != null && customers.size() > 0) {
            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            if (selectedCustomerIndex == 0) {
                for (int i = 1, size = customers.size(); i < size; i++) {
                    CustomerDto c = customers.get(i);
                    if (c.getLat() > 0 && c.getLng() > 0) {
                        addCustomerMarker(c.getLat(), c.getLng(), i, c.getCustomerName(), R.drawable.icon_map_position_blue);
                        points.add(new GeoPoint(c.getLat(), c.getLng()));
                    }
                }
            } else {
                CustomerDto c = customers.get(selectedCustomerIndex);
                if (c.getLat() > 0 && c.getLng() > 0) {
                    addCustomerMarker(c.getLat(), c.getLng(), selectedCustomerIndex, c.getCustomerName(), R.drawable.icon_map_position_blue);
                    points.add(new GeoPoint(c.getLat(), c.getLng()));
                }
            }
            /** Hien thi them vi tri hien tai cua GSBH */
            if (myLatitude > 0 && myLongitude > 0) {
                moveToCurrentLocation();
                points.add(new GeoPoint(myLatitude, myLongitude));
            }
            if (selectedCustomerIndex != 0) {
                centerOnCustomer(selectedCustomerIndex);
            }
            zoomToPoints(points);
        }
    }

    /**
     * Draw staff markers.
     */
    public void drawStaffMarkers() {
        if (staffs != null && staffs.size() > 0) {
            ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
            if (selectedStaffIndex == 0) {
                for (int i = 1, size = staffs.size(); i < size; i++) {
                    StaffDto s = staffs.get(i);
                    if (s.lat > 0 && s.lng > 0) {
                        addStaffMarker(s.lat, s.lng, i, s.staff.staffName, R.drawable.staff_position);
                        points.add(new GeoPoint(s.lat, s.lng));
                    }
                }
            } else {
                StaffDto s = staffs.get(selectedStaffIndex);
                if (s.lat > 0 && s.lng > 0) {
                    addStaffMarker(s.lat, s.lng, selectedStaffIndex, s.staff.staffName, R.drawable.staff_position);
                    points.add(new GeoPoint(s.lat, s.lng));
                }
            }

            /** Hien thi them vi tri hien tai cua GSBH */
            if (myLatitude > 0 && myLongitude > 0) {
                moveToCurrentLocation();
                points.add(new GeoPoint(myLatitude, myLongitude));
            }
            // Unlike the customer path, this checks against -1, so index 0 also reaches
            // centerOnStaff. That call moves the map only when the entry at that index has
            // positive coordinates.
            if (selectedStaffIndex != -1) {
                centerOnStaff(selectedStaffIndex);
            }
            zoomToPoints(points);
        }
    }

    /**
     * Refresh map.
     */
    private void refreshMap() {
        // Always clears first, whichever mode follows.
        resetMap();

        try {

            if (viewMode == MODE_ALL) {
                drawAllMarkers();
            } else if (viewMode == MODE_CUSTOMERS) {
                drawCustomerMarkers();
            } else if (viewMode == MODE_STAFF) {
                drawStaffMarkers();
            } else if (viewMode == MODE_NONE) {

                // With both boxes unchecked, only the user's own position is shown, and the zoom
                // happens only when that position is known.
                resetMap();
                ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
                if (myLatitude > 0 && myLongitude > 0) {
                    moveToCurrentLocation();
                    points.add(new GeoPoint(myLatitude, myLongitude));
                    zoomToPoints(points);
                }
            }
            // customerSelected picks which popup opens. Example: choosing entry 3 in the first
            // spinner sets the flag; the staff reply then leads to a staff selection and
            // refreshMap, which opens entry 3's customer popup and clears the flag, so the next
            // staff selection opens a staff popup.
            if (selectedCustomerIndex != 0 && customerSelected) {
                buildCustomerInfo(selectedCustomerIndex);
                if (GlobalInfo.getInstance().getMapType() == 1) {
                    if (customerMarkers.get(selectedCustomerIndex) != null) customerMarkers.get(selectedCustomerIndex).showInfoWindow();
                }
            }
            if (selectedStaffIndex != 0 && !customerSelected) {
                buildStaffInfo(selectedStaffIndex);
                if (GlobalInfo.getInstance().getMapType() == 1) {
                    if (staffMarkers.get(selectedStaffIndex) != null) staffMarkers.get(selectedStaffIndex).showInfoWindow();
                }
            }

            // The reset means a refresh that does not set the flag again falls back to the staff
            // popup.
            customerSelected = false;
        } catch (Exception e) {
            // An exception here is only logged, so the map can be left part-drawn.
            DebugLog.logStackTrace(e);
        }
    }

    /**
     * Zoom to fit markers.
     */
    public void zoomToFitMarkers() {
        try {
            // Zooms out from the current level instead of fitting exact bounds.
            float currentLevel = mapDelegate.getZoom();

            // Bounds are collected only for map type 1, and only when the matching index is 0 (all
            // entries).
            if (GlobalInfo.getInstance().getMapType() == 1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                if (viewMode == MODE_ALL) {
                    if (customers != null && customers.size() > 0) {
                        if (selectedCustomerIndex == 0) {
                            for (int i = 1, size = customers.size(); i < size; i++) {
                                CustomerDto c = customers.get(i);
                                if (c.getLat() > 0 && c.getLng() > 0) {
                                    builder.include(new LatLng(c.getLat(), c.getLng()));
                                }
                            }
                        }
                    }

                    if (staffs != null && staffs.size() > 0) {
                        if (selectedStaffIndex == 0) {
                            for (int i = 1, size = staffs.size(); i < size; i++) {
                                StaffDto s = staffs.get(i);
                                if (s.lat > 0 && s.lng > 0) {
                                    builder.include(new LatLng(s.lat, s.lng));
                                }
                            }
                        }
                    }
                } else if (viewMode == MODE_CUSTOMERS) {
                    if (customers != null && customers.size() > 0) {
                        if (selectedCustomerIndex == 0) {
                            for (int i = 1, size = customers.size(); i < size; i++) {
                                CustomerDto c = customers.get(i);
                                if (c.getLat() > 0 && c.getLng() > 0) {
                                    builder.include(new LatLng(c.getLat(), c.getLng()));
                                }
                            }
                        }
                    }
                } else if (viewMode == MODE_STAFF) {
                    if (staffs != null && staffs.size() > 0) {
                        if (selectedStaffIndex == 0) {
                            for (int i = 1, size = staffs.size(); i < size; i++) {
                                StaffDto s = staffs.get(i);
                                if (s.lat > 0 && s.lng > 0) {
                                    builder.include(new LatLng(s.lat, s.lng));
                                }
                            }
                        }
                    }
                }

                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included; the catch below logs it and the zoom is skipped.
                LatLngBounds bounds = builder.build();
                double latCenter = bounds.getCenter().latitude;
                double lngCenter = bounds.getCenter().longitude;
                // Example: at level 15 with a positive center, this zooms to level 10 at the
                // center of the bounds. At level 5 or below, nothing changes.
                if (latCenter > 0 && lngCenter > 0 && currentLevel > 5) {
                    mapDelegate.zoomTo(currentLevel - 5, latCenter, lngCenter);
                }
            } else {
                // Other map types zoom out three levels at fixed coordinates whenever the level is
                // above 3.
                if (currentLevel > 3) {
                    mapDelegate.zoomTo(currentLevel - 3, 1.0, 1.0);
                }
            }
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
        }
    }

    /**
     * Center on customer.
     *
     * @param customerIndex
     *            the customer index
     */
    private void centerOnCustomer(int customerIndex) {
        // The index is not checked here; callers pass indices taken from the spinner or from
        // marker ids.
        CustomerDto c = customers.get(customerIndex);
        if (c.getLat() > 0 && c.getLng() > 0) {
            setGeocodeTask(new GeoPoint(c.getLat(), c.getLng()));
        }
    }

    /**
     * Center on staff.
     *
     * @param staffIndex
     *
     */
    private void centerOnStaff(int staffIndex) {
        StaffDto s = staffs.get(staffIndex);
        if (s.lat > 0 && s.lng > 0) {
            setGeocodeTask(new GeoPoint(s.lat, s.lng));
        }
    }

    /**
     * get list staff by selected customer
     */
    public void loadStaffs() {
        // Requests the second list (action 222), owned by the user when index 0 is selected or by
        // the selected entry's customerId otherwise. The user's shopId and the current date-time
        // are sent along.
        Bundle bundle = new Bundle();

        if (selectedCustomerIndex == 0) {
            bundle.putInt("staffOwnerId", (int) GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        } else {
            bundle.putInt("staffOwnerId", (int) customers.get(selectedCustomerIndex).customerId);
        }
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        bundle.putString("day", DateUtils.getCurrentDateTime());

        executeRequest(bundle, 222, SupervisorActionHandler.getInstance());
    }

    /**
     * thiet lap cac events cho cac view
     * 
     * @return: void
     */
    public void setupViews() {

        // The header is a horizontal row of the two checkbox-and-spinner pairs. Its gravity
        // depends on AppConfig.isMockEnabled.
        StaffPositionHeaderView header = new StaffPositionHeaderView(rootLayout.getContext());
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        header.setOrientation(LinearLayout.HORIZONTAL);
        if (AppConfig.isMockEnabled()) {
            header.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            header.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
        supervisorCheckBox = (CheckBox) header.findViewById(R.id.cbGSBH);
        supervisorCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is updated before the redraw. Checking this box asks for the customer
                // popup, and unchecking it switches to the staff popup.
                updateViewMode();
                if (supervisorCheckBox.isChecked()) customerSelected = true;
                else customerSelected = false;
                refreshMap();
            }
        });
        supervisorSpinner = (Spinner) header.findViewById(R.id.spGSBH);

        salesStaffCheckBox = (CheckBox) header.findViewById(R.id.cbNVBH);
        salesStaffCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateViewMode();
                // This is the mirror of the first checkbox: checking it favours the staff popup,
                // and unchecking it favours the customer popup.
                if (salesStaffCheckBox.isChecked()) customerSelected = false;
                else customerSelected = true;
                refreshMap();
            }
        });
        salesStaffSpinner = (Spinner) header.findViewById(R.id.spNVBH);

        rootLayout.addView(header);
        // Clears whatever the base fragment had drawn before the first list arrives.
        mapDelegate.clear();
    }

    /**
     * Update view mode.
     */
    public void updateViewMode() {
        // Checkbox states map to modes as follows: both checked gives ALL, first only gives
        // CUSTOMERS, second only gives STAFF, and neither gives NONE.
        if (supervisorCheckBox.isChecked() && salesStaffCheckBox.isChecked()) viewMode = MODE_ALL;
        else if (supervisorCheckBox.isChecked() && !salesStaffCheckBox.isChecked()) viewMode = MODE_CUSTOMERS;
        else if (!supervisorCheckBox.isChecked() && salesStaffCheckBox.isChecked()) viewMode = MODE_STAFF;
        else if (!supervisorCheckBox.isChecked() && !salesStaffCheckBox.isChecked()) viewMode = MODE_NONE;
    }

    /**
     * Set by the first spinner and the checkboxes, and reset at the end of every refreshMap.
     */
    private boolean customerSelected = false;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choosing from the first spinner only reloads the second list; the map is redrawn through
        // the staff spinner path, not here.
        if (parent == supervisorSpinner) {
            customerSelected = true;
            selectedCustomerIndex = position;
            customerAdapter.setHint("");
            customerAdapter.setHint(customers.get(position).getCustomerName());
            customerAdapter.notifyDataSetChanged();
            loadStaffs();
        }

        if (parent == salesStaffSpinner) {
            // Choosing from the second spinner redraws the map straight away with the new index.
            selectedStaffIndex = position;
            staffAdapter.setHint("");
            staffAdapter.setHint(staffs.get(position).staff.staffName);
            staffAdapter.notifyDataSetChanged();

            refreshMap();
        }
    }

    /**
     * Builds the customer info.
     *
     * @param selectedIndex
     *            the selected index
     */
    private View buildCustomerInfo(int selectedIndex) {
        // A popup view is returned even for an index out of range, but it is bound and placed on
        // the map only for an entry with a known position.
        SuperPositionView popupView = new SuperPositionView(activity);
        if (selectedIndex >= 0 && selectedIndex < customers.size()) {
            CustomerDto customer = customers.get(selectedIndex);
            if (customer.getLat() > 0 && customer.getLng() > 0) {
                MarkerOptions2 options = new MarkerOptions2();
                options.setPosition(new GeoPoint(customer.getLat(), customer.getLng()));
                options.setAnchor(0);
                options.setOffsetY(-25);
                options.setOffsetX(-8);

                popupView.setListener(this);
                String address = customer.getPhone();
                // The text is the phone alone when it is blank or a placeholder; otherwise it is
                // the phone, then " - ", then the formatted address. Example: phone "0901" with an
                // address gives "0901 - " followed by that address as formatted.
                address = (StringUtils.isBlank(address) || DisplayHelper.getInstance().isPlaceholder(address)) ? address : address + " - "
                        + DisplayHelper.getInstance().format(customer.getAddress());
                popupView.bind(false, true, customer.getCustomerCode() + " - " + customer.getCustomerName(), customer.getTimeText(),
                        customer.getStatusText(), "", customer.getBattery(), address, selectedIndex);
                // Centers on the clicked entry, then again on the spinner's selection; after a
                // marker click, the second call wins when that selection has a position.
                centerOnCustomer(selectedIndex);
                addMarkerView(popupView, options);

                centerOnCustomer(selectedCustomerIndex);

            } else {
                // An entry without a position shows a message and clears the map instead of adding
                // a popup.
                CharSequence text = StringUtils.getString(getActivity(), R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION);

                activity.showMessage(text);
                clearMap();
            }
        }
        return popupView;
    }

    /**
     * Builds the staff info.
     *
     * @param selectedIndex
     *            the selected index
     */
    private View buildStaffInfo(int selectedIndex) {
        // Same steps as buildCustomerInfo, using phone and check-in address from the staff entry.
        StaffPositionPopupView popupView = new StaffPositionPopupView(activity);
        if (selectedIndex >= 0 && selectedIndex < staffs.size()) {
            StaffDto staff = staffs.get(selectedIndex);
            if (staff.lat > 0 && staff.lng > 0) {
                MarkerOptions2 options = new MarkerOptions2();
                options.setPosition(new GeoPoint(staff.lat, staff.lng));
                options.setAnchor(0);
                options.setOffsetY(-25);
                options.setOffsetX(-8);

                popupView.setListener(this);

                String address = staff.staff.phone;
                String checkIn = staff.address;

                String info = staff.staff.staffCode + " - " + staff.staff.staffName;
                address = (StringUtils.isBlank(address) || DisplayHelper.getInstance().isPlaceholder(address)) ? address : address + " - "
                        + DisplayHelper.getInstance().format(checkIn);
                popupView.setStaffInfo(false, true, info, staff.staff.phone, staff.visitInfo, staff.orderInfo, staff.battery, address,
                        selectedIndex);
                addMarkerView(popupView, options);

                // Recenters on the spinner's staff selection, not on selectedIndex.
                centerOnStaff(selectedStaffIndex);
            } else {
                CharSequence text = StringUtils.getString(getActivity(), R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION);
                activity.showMessage(text);
                clearMap();
            }

        }
        return popupView;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onItemClick(int id, View v, Object data) {
        int index = 0;
        switch (id) {
        case 0:// click vao staff
            index = (Integer) data;
            buildStaffInfo(index);
            break;

        case 1:// click vao customer
            index = (Integer) data;
            buildCustomerInfo(index);
            break;

        // Clears the whole map, not just the popup, until the next refresh draws it again.
        case 1001: {// close popup
            clearMap();
            break;
        }

        case 1002: {// open staff detail
            index = (Integer) data;
            // The index is not checked against staffs before get.
            StaffDto s = staffs.get(index);
            showStaffDetail(s);
            break;
        }
        default:
            super.onItemClick(id, v, data);
            break;
        }
    }

    private void showStaffDetail(StaffDto staff) {
        // Sends the whole staff entry, serialized under "STAFF_DTO", with action 49.
        Bundle bundle = new Bundle();
        bundle.putSerializable("STAFF_DTO", staff);

        executeAfterRequest(bundle, 49, SupervisorActionHandler.getInstance());
    }

    @Override
    protected void receiveBroadcast(int eventType, Bundle dataAndAction) {
        switch (eventType) {
        case 9: {// selected shop changed
            // Runs only while the fragment is visible; otherwise the old lists and selections stay
            // as they are.
            if (isVisible()) {
                customers.clear();
                staffs.clear();
                // Resets to both boxes checked and MODE_ALL, as onCreateView does, then reloads
                // from the first list.
                supervisorCheckBox.setChecked(true);
                salesStaffCheckBox.setChecked(true);
                viewMode = MODE_ALL;
                loadCustomers();
            }
            break;
        }
        default:
            super.receiveBroadcast(eventType, dataAndAction);
            break;
        }
    }

    @Override
    public View createView(int action, View convertView, Object otherData) {
        View v = null;
        int index = 0;
        switch (action) {
        case 0:// click vao staff
            index = (Integer) otherData;
            v = buildStaffInfo(index);
            break;

        case 1:// click vao customer
            index = (Integer) otherData;
            v = buildCustomerInfo(index);
            break;

        default:
            break;
        }
        return v;
    }
}
